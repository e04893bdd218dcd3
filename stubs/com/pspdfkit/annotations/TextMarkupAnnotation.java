/*
 * Stand-in for the PDF SDK: the text markup annotations (highlight, underline, strike-out), each
 * over a list of rects on a page.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class TextMarkupAnnotation extends Annotation {

    @NonNull private final List<RectF> rects = new ArrayList<>();

    TextMarkupAnnotation(@NonNull AnnotationType type, int pageIndex, @NonNull List<RectF> rects, @ColorInt int color) {
        super(type, pageIndex, color);
        for (RectF r : rects) {
            this.rects.add(new RectF(r));
        }
    }

    @NonNull
    public List<RectF> getRects() {
        final List<RectF> copy = new ArrayList<>();
        for (RectF r : rects) {
            copy.add(new RectF(r));
        }
        return copy;
    }

    @NonNull
    @Override
    public RectF getBoundingBox() {
        return union(rects);
    }

    /** The page text under the rects; null while the annotation is on no document. */
    @Nullable
    public String getHighlightedText() {
        return provider == null ? null : provider.getTextIn(getPageIndex(), rects);
    }
}
