/*
 * Stand-in for the PDF SDK: a drawn line of a flatbuffer table, a list of points.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class FlatbufferLine {
    @NonNull private List<PointF> pointList = new ArrayList<>();

    public FlatbufferLine set(@NonNull List<PointF> points) {
        this.pointList = points;
        return this;
    }

    public int pointsLength() {
        return pointList.size();
    }

    /** Reads a point into the holder. */
    public FlatbufferDrawingPoint points(FlatbufferDrawingPoint holder, int index) {
        return holder.set(pointList.get(index).x, pointList.get(index).y);
    }
}
