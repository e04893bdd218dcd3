/*
 * Converts highlight, strikeout and underline markup between PSPDFKit annotations and the app's
 * Annotation. Going to the app model, each markup rectangle is normalized against the page size
 * and crop box, and the markup kind is stored as a string in textType. Going back, that string
 * selects which PSPDFKit markup class to build over the stored areas.
 */
package com.renrilor.binder.android.pdf.annotation.convert;

import android.graphics.RectF;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.pdf.annotation.data.RectData;
import com.renrilor.binder.android.pdf.annotation.util.AnnotationParseException;
import com.renrilor.binder.android.pdf.annotation.util.AnnotationUtil;
import com.renrilor.binder.android.pdf.annotation.util.MarkupType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public final class TextMarkupAnnotationConverter {

    private static final String TAG = TextMarkupAnnotationConverter.class.getSimpleName();

    private TextMarkupAnnotationConverter() { }

    public static Annotation convert(final com.pspdfkit.annotations.Annotation annotation,
                                     final PdfDocument pdfDocument) throws Exception {
        TextMarkupAnnotation textMarkupAnnotation;

        // The cast throws ClassCastException if a non-markup annotation is passed.
        // AnnotationConverter routes only HIGHLIGHT and UNDERLINE here.
        textMarkupAnnotation = (TextMarkupAnnotation) annotation;

        // The name becomes the id, so an unnamed annotation is rejected before any data is built.
        if (textMarkupAnnotation.getName() == null) {
            throw new AnnotationParseException("Unable to extract unique Id");
        }

        final MarkupType markupType = MarkupType.fromAnnotation(annotation);
        if (markupType == null) {
            throw new AnnotationParseException("Unsupported markup type");
        }

        AppLog.d(TAG, "Converting a " + markupType.toString());

        final Annotation a = AnnotationUtil.create(textMarkupAnnotation, pdfDocument);

        Annotation.Data data = a.getAnnotationData();
        // textType stores the markup kind in its toString form, which the reverse convert reads
        // back through MarkupType.fromString.
        data.textType = markupType.toString();

        // Normalize the areas against the page size and crop box.
        final Size pageSizeSize = pdfDocument.getPageSize(textMarkupAnnotation.getPageIndex());
        final RectF cropBox = pdfDocument.getPageBox(textMarkupAnnotation.getPageIndex(),
                PdfBox.CROP_BOX);
        final ArrayList<RectData> newAreas = new ArrayList<>();
        // Builds one RectData per markup rect, in getRects order. Assigning the list to data.areas
        // replaces any existing areas rather than merging with them.
        for (final RectF rect : textMarkupAnnotation.getRects()) {
            final RectData aBox = AnnotationUtil.rectDataFromRect(rect);
            newAreas.add(AnnotationUtil.normalizeRect(pageSizeSize.width, pageSizeSize.height,
                    cropBox, aBox));
        }

        data.areas = newAreas;
        a.setAnnotationData(data);
        return a;
    }

    public static TextMarkupAnnotation convert(final PdfDocument pdfDocument,
                             final Annotation annotation) throws Exception {
        TextMarkupAnnotation textMarkupAnnotation = null;

        final Annotation.Data data = annotation.getAnnotationData();
        final int page = annotation.getAnnotationData().page;
        final Size size = pdfDocument.getPageSize(page);

        // Missing areas throw an Exception with message "delete" instead of returning, so the
        // caller sees a failure rather than null.
        if (annotation.getAnnotationData().areas == null) {
            throw new Exception("delete");
        }

        // Areas are converted to RectF using the target page's width and height.
        final List<RectF> markupAreas = annotation.getAnnotationData().areasAsRectF(size.width,
                size.height);

        final MarkupType markupType = MarkupType.fromString(data.textType);

        // An unrecognized textType is logged and yields null, unlike missing areas, which throw.
        if (markupType == null) {
            AppLog.e(TAG, "Error - uknown markup type:" + data.textType);
            return null;
        }

        switch (markupType) {
            case HIGHLIGHT:
                textMarkupAnnotation = new HighlightAnnotation(page, markupAreas);
                break;
            case STRIKETHROUGH:
                textMarkupAnnotation = new StrikeOutAnnotation(page, markupAreas);
                break;
            case UNDERLINE:
                textMarkupAnnotation = new UnderlineAnnotation(page, markupAreas);
                break;
            default:
                break;
        }

        // Only the three handled kinds produce an object. The id and color are copied just for
        // those, and any other kind falls through to return null.
        if (textMarkupAnnotation != null) {
            textMarkupAnnotation.setName(annotation.getId());
            textMarkupAnnotation.setColor(data.color.asInt());
        }

        return textMarkupAnnotation;
    }
}
