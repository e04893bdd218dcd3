/*
 * Stand-in for the PDF SDK: told of a long press on a page; true consumes it.
 */
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;

public interface OnDocumentLongPressListener {
    /**
     * @param point the pressed point in PDF coordinates, or null when off the page
     * @param longPressedAnnotation the annotation under the point, if any
     */
    boolean onDocumentLongPress(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event,
                                @Nullable PointF point, @Nullable Annotation longPressedAnnotation);
}
