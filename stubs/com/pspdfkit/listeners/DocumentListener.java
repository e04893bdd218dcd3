/*
 * Stand-in for the PDF SDK: told of what happens to the document a PdfFragment shows.
 */
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

public interface DocumentListener {
    void onDocumentLoaded(@NonNull PdfDocument document);

    /** The file is missing, unreadable or not a PDF the stand-in reads. */
    void onDocumentLoadFailed(@NonNull Throwable exception);

    /** Asked before an automatic save; false cancels it. */
    boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions);

    void onDocumentSaved(@NonNull PdfDocument document);

    void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception);

    void onDocumentSaveCancelled(PdfDocument document);

    /** A tap on a page; true consumes it. point is in PDF coordinates. */
    boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event,
                        @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation);

    /** A tap that nothing else took; true consumes it. */
    boolean onDocumentClick();

    void onPageChanged(@NonNull PdfDocument document, int pageIndex);

    void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scale);

    /** The page's content (its annotations) changed. */
    void onPageUpdated(@NonNull PdfDocument document, int pageIndex);
}
