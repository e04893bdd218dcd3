/*
 * Stand-in for the PDF SDK: a highlight annotation over rects of a page's text.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

public class HighlightAnnotation extends TextMarkupAnnotation {

    public HighlightAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(AnnotationType.HIGHLIGHT, pageIndex, rects, 0xFFFFEB3B);
    }
}
