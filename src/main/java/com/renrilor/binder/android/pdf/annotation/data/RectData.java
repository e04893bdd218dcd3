/*
 * A rectangle given by its origin and size. Gson maps it from the keys "origin.x", "origin.y",
 * "size.width" and "size.height". It converts to a scaled RectF with the y axis flipped.
 */
package com.renrilor.binder.android.pdf.annotation.data;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

public class RectData {
  @SerializedName("origin.x")
  public double x;

  @SerializedName("origin.y")
  public double y;

  @SerializedName("size.height")
  public double height;

  @SerializedName("size.width")
  public double width;

  public RectData(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.height = height;
    this.width = width;
  }

  public RectData(RectData rd) {
    this.x = rd.x;
    this.y = rd.y;
    this.height = rd.height;
    this.width = rd.width;
  }

  /**
   * x is scaled directly, while y is flipped as yScale minus the scaled y. For example, y 0.25,
   * height 0.5 and yScale 800 give top 600 and bottom 200, so top is larger than bottom whenever
   * height is positive.
   */
  public RectF toRectF(float xScale, float yScale) {
    double left    = x * xScale;
    double top     = (yScale - y * yScale);
    double right   = (x + width) * xScale;
    double bot     = (yScale - (y + height) * yScale);
    return new RectF((float)left, (float)top, (float)right, (float)bot);
  }
}
