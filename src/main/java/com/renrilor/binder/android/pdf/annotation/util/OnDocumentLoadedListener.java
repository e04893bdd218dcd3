/*
 * Base document listener whose overrides do nothing: each void callback is empty and each boolean
 * one returns false. A subclass overrides only the callbacks it needs. It must still supply any
 * DocumentListener methods not listed here, which this abstract class leaves open.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

/**
 * A no-op implementation of the DocumentListener interface, to allow
 * implementing only some methods of the interface.
 */
public abstract class OnDocumentLoadedListener implements DocumentListener{
    @Override
    public void onDocumentLoadFailed(@NonNull Throwable throwable){

    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument pdfDocument, int i, float v) {
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    /**
     * Receives the page index, the touch event, the touch point and any annotation hit; the last
     * three may each be null.
     */
    @Override
    public boolean onPageClick(@NonNull PdfDocument pdfDocument, int i, @Nullable MotionEvent motionEvent, @Nullable PointF pointF, @Nullable Annotation annotation) {
        return false;
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument pdfDocument, @NonNull DocumentSaveOptions documentSaveOptions) {
        return false;
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument pdfDocument) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument pdfDocument, @NonNull Throwable throwable) {
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument pdfDocument, int i) {
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument pdfDocument){
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument pdfDocument, int i) {
    }
}
