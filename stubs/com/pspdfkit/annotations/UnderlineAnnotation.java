/*
 * Stand-in for the PDF SDK: a underline annotation over rects of a page's text.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

public class UnderlineAnnotation extends TextMarkupAnnotation {

    public UnderlineAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(AnnotationType.UNDERLINE, pageIndex, rects, 0xFFF44336);
    }
}
