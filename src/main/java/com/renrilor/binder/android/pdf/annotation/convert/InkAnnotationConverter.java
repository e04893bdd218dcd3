/*
 * Builds a PSPDFKit ink annotation from the app's stored data, with one line per stored path, on
 * the page the data names.
 */
package com.renrilor.binder.android.pdf.annotation.convert;

import android.graphics.Color;
import android.graphics.PointF;

import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.pdf.annotation.data.Path;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.Size;

import java.util.LinkedList;
import java.util.List;

public final class InkAnnotationConverter {

    private static final double DEFAULT_PEN_WIDTH = 2.0;

    private InkAnnotationConverter() { }

    public static InkAnnotation convert(final PdfDocument pdfDocument,
                                        final Annotation annotation) {
        final Annotation.Data data = annotation.getAnnotationData();

        final InkAnnotation inkAnnotation = new InkAnnotation(data.page);
        inkAnnotation.setName(annotation.getId());

        final Size size = pdfDocument.getPageSize(data.page);

        List<List<PointF>> lines = new LinkedList<>();
        for (Path path : data.paths) {
            // Each path receives the page width and height, so its point list is computed against
            // the size of the target page.
            lines.add(path.asPointFList(size.width, size.height));
        }
        inkAnnotation.setLines(lines);
        // The stored pen width is raised to at least 2.0; for example, 0.5 becomes 2.0, while 3.5
        // stays 3.5.
        inkAnnotation.setLineWidth((float) Math.max(DEFAULT_PEN_WIDTH, data.penWidth));
        inkAnnotation.setBorderStyle(BorderStyle.SOLID);
        int colorInt = data.color.asInt();
        inkAnnotation.setColor(colorInt);
        // Opacity comes from the color's alpha byte scaled to 0..1; for example, alpha 128 gives
        // about 0.50.
        inkAnnotation.setAlpha(((float)Color.alpha(colorInt)/255.0f));
        return inkAnnotation;
    }
}
