/*
 * Stand-in for the PDF SDK: an ink annotation: freehand lines, each a list of points in PDF
 * coordinates, drawn with a line width.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotation extends Annotation {

    @NonNull private List<List<PointF>> lines = new ArrayList<>();
    private float lineWidth = 1f;

    public InkAnnotation(int pageIndex) {
        super(AnnotationType.INK, pageIndex, 0xFF000000);
    }

    @NonNull
    public List<List<PointF>> getLines() {
        return lines;
    }

    public void setLines(@NonNull List<List<PointF>> lines) {
        this.lines = new ArrayList<>(lines);
        changed();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        changed();
    }

    @NonNull
    @Override
    public RectF getBoundingBox() {
        final List<RectF> points = new ArrayList<>();
        final float w = lineWidth / 2;
        for (List<PointF> line : lines) {
            for (PointF p : line) {
                points.add(new RectF(p.x - w, p.y + w, p.x + w, p.y - w));
            }
        }
        return union(points);
    }
}
