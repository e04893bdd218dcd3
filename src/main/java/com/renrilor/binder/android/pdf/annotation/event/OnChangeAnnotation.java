/*
 * An event carrying a changed annotation both as a PDF library annotation and as the app's own
 * record. The second constructor is used when only the record exists and leaves the library
 * annotation null, so receivers must check it before use.
 */
package com.renrilor.binder.android.pdf.annotation.event;

import com.pspdfkit.annotations.Annotation;

/**
 * Fired when an annotation changes.
 */
public class OnChangeAnnotation {
  public final Annotation pdfTronAnnotation;
  public final com.renrilor.binder.android.pdf.annotation.data.Annotation customAnnotation;

  public OnChangeAnnotation(Annotation pdfTronAnnotation,
                            com.renrilor.binder.android.pdf.annotation.data.Annotation customAnnotation) {
    this.pdfTronAnnotation = pdfTronAnnotation;
    this.customAnnotation = customAnnotation;
  }

  public OnChangeAnnotation(com.renrilor.binder.android.pdf.annotation.data.Annotation customAnnotation) {
    pdfTronAnnotation = null;
    this.customAnnotation = customAnnotation;
  }
}
