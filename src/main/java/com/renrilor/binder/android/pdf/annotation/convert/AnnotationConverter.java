/*
 * Maps annotations between the PSPDFKit model and the app's Annotation in both directions, with
 * one static convert per direction chosen by argument order. Notes are converted here, while ink
 * and text markup are delegated to the sibling converters.
 */
package com.renrilor.binder.android.pdf.annotation.convert;

import android.graphics.RectF;

import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.pdf.annotation.util.AnnotationType;
import com.renrilor.binder.android.pdf.annotation.util.AnnotationUtil;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.Size;

public final class AnnotationConverter {

    private static final String TAG = AnnotationConverter.class.getCanonicalName();

    public static final int DEVICE_TRANSPARENT = 0;
    public static final int DEVICE_GREY = 1;
    public static final int DEVICE_RGB = 3;
    public static final int DEVICE_CMYK = 4;

    private AnnotationConverter() { }

    /**
     * Only NOTE, HIGHLIGHT and UNDERLINE are accepted. Any other PSPDFKit type throws
     * IllegalArgumentException.
     */
    public static Annotation convert(final com.pspdfkit.annotations.Annotation pspdfkitAnnotation,
                                     final PdfDocument pdfDocument) throws Exception {
        switch (pspdfkitAnnotation.getType()) {
            case NOTE:
                Annotation annotation = AnnotationUtil.create(pspdfkitAnnotation, pdfDocument);
                // The PSPDFKit annotation name becomes the id, and the reverse convert writes it
                // back with setName, so the id survives a round trip.
                annotation.setId(pspdfkitAnnotation.getName());
                return annotation;
            case HIGHLIGHT:
            case UNDERLINE:
                return TextMarkupAnnotationConverter.convert(pspdfkitAnnotation, pdfDocument);
            default:
                throw new IllegalArgumentException("Unsupported annotation type");
        }
    }

    public static com.pspdfkit.annotations.Annotation convert(final PdfDocument pdfDocument,
                             final Annotation annotation) throws Exception {
        com.pspdfkit.annotations.Annotation result;

        // The type is derived from the stored data rather than from the annotation object, so the
        // data alone decides which branch runs.
        final AnnotationType type = AnnotationUtil.typeFromDTO(annotation.getAnnotationData());
        switch (type) {
            case NOTE:
                final int page = annotation.getAnnotationData().page;
                final Size size = pdfDocument.getPageSize(page);
                // The stored rect is converted using the width and height from getPageSize, so its
                // placement depends on the size of the page it lands on.
                final RectF rect = annotation.getAnnotationData().rect.toRectF(
                        size.width,
                        size.height);
                result = new NoteAnnotation(
                        page,
                        rect,
                        annotation.getAnnotationData().contents,
                        null);

                result.setName(annotation.getId());
                return result;
            case INK:
                return InkAnnotationConverter.convert(pdfDocument, annotation);
            case TEXT_MARKUP:
                return TextMarkupAnnotationConverter.convert(pdfDocument, annotation);
            default:
                // Types other than NOTE, INK and TEXT_MARKUP yield null instead of an exception,
                // so callers must null-check the result.
                return null;
        }
    }
}
