/*
 * A stroke as an ordered list of points, converted to scaled PointF values through each point's
 * own conversion.
 */
package com.renrilor.binder.android.pdf.annotation.data;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Path {
  public ArrayList<PointData> points;

  /**
   * Requires points to be non-null; the order of the points is kept.
   */
  public List<PointF> asPointFList(float xScale, float yScale) {
    List<PointF> list = new LinkedList<>();

    for (PointData p : points) {
      list.add(p.toPointF(xScale, yScale));
    }

    return list;
  }
}
