package com.renrilor.binder.android.pdf.annotation.data;

import android.graphics.PointF;

public class PointData {
  public double x;
  public double y;

  /**
   * y is flipped as in RectData.toRectF. With yScale 1000 and y 0.2, the point's y is 800.
   */
  public PointF toPointF(float xScale, float yScale) {
    return new PointF((float)(x * xScale), (float)(yScale - y * yScale));
  }
}
