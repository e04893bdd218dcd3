/*
 * Stand-in for the PDF SDK: a strikeout annotation over rects of a page's text.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

public class StrikeOutAnnotation extends TextMarkupAnnotation {

    public StrikeOutAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(AnnotationType.STRIKEOUT, pageIndex, rects, 0xFFF44336);
    }
}
