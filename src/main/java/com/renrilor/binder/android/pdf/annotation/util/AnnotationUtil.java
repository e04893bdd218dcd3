/*
 * Converts library annotations on a PDF page into the app's Annotation records, and builds new
 * note records. Both paths fill the type, version and platform fields through one shared helper.
 * create wraps createData, which picks the type strings and copies text. It also scales the
 * bounding box to fractions of the page and splits the color into fractional channels.
 * blendIntColor and intColor turn colors back into packed ints for drawing; all members are static
 * and the class holds no state besides constants.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.pdf.annotation.data.ColorData;
import com.renrilor.binder.android.pdf.annotation.data.RectData;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.Size;

import java.util.Date;
import java.util.UUID;

public final class AnnotationUtil {

    private AnnotationUtil() {}

    private static final String TAG = AnnotationUtil.class.getSimpleName();

    /**
     * Supplies the format version written into every new data record; VERSION holds the same
     * value, as APPVERSION does for getAppVersion.
     */
    private static Double getSupportedVersion() {
        return Double.valueOf(1);
    }

    private static Double getAppVersion() {
        return Double.valueOf(3);
    }

    private static String getPlatform() {
        return PLATFORM;
    }

    public static final String PLATFORM = "Android";
    public static final String TEXT_HIGHLIGHT = "highlight";
    public static final String TEXT_STRKTROUGHT = "strikethrough";
    public static final String TEXT_UNDERLINE = "underline";
    /**
     * Same string as AnnotationType.NOTE, so these constants and the enum agree on the stored type
     * names.
     */
    public static final String STICKY_NOTE = "freeformText";
    public static final String BOOKMARK_ANNOT = "bookmark";
    public static final String MARKUP = "textMarkup";
    public static final String FREEFORM_DRAWING = "freeformDrawing";
    public static final Double VERSION = getSupportedVersion();

    public static final Double APPVERSION = getAppVersion();

    public static final double NOTE_BACKGROUND_STRENGTH = 0.2f;
    public static final double UNSELECTED_NOTE_BLEND_STRENGTH = 0.3f;

    /**
     * Returns null when the stored type string matches no AnnotationType.
     */
    public static AnnotationType typeFromDTO(final Annotation.Data d) {
        return AnnotationType.fromString(d.annotationType);
    }

    /**
     * Builds a record for an annotation already in the document. The dates come from the
     * annotation, and the ID reuses its name when that is non-empty, or else a fresh random UUID.
     * If createData throws, the error is logged and the record is still returned, without
     * annotation data.
     */
    public static final Annotation create(com.pspdfkit.annotations.Annotation newAnnot, PdfDocument mDoc)
    {
        Annotation annot = new Annotation();

        annot.setDateAdded(newAnnot.getCreatedDate().getTime());
        annot.setDateLastUpdated(newAnnot.getModifiedDate().getTime());

        String pspdfkitID = newAnnot.getName();
        if (pspdfkitID != null && TextUtils.isEmpty(pspdfkitID) == false) {
            annot.setId(pspdfkitID);
        } else {
            annot.setId(UUID.randomUUID().toString());
        }

        try {
            annot.setAnnotationData(createData(newAnnot, mDoc));
        } catch (Exception e) {
            AppLog.exception(TAG, e.getMessage(), e);
        }

        return annot;
    }

    /**
     * Builds a new note record at a caller-chosen rectangle; the title doubles as contents and
     * name, and rd is stored unchanged, whereas createData scales its rectangle to page fractions.
     */
    public static Annotation createNote(String dataId, String title, String contentId, String contentVersion, int pageNumber, RectData rd, int bgColor)
    {
        Annotation annot = new Annotation();

        annot.setId(dataId);
        annot.setContentId(contentId);
        annot.setContentVersion(contentVersion);
        // Both dates share one clock reading in whole seconds, e.g. 12,345 ms becomes 12, so a new
        // note starts with added equal to last updated.
        long millis = new Date().getTime();
        long seconds = millis/1000;
        annot.setDateAdded(seconds);
        annot.setDateLastUpdated(seconds);

        Annotation.Data annotData = emptyAnnotationOfType(AnnotationType.NOTE);
        annotData.page = pageNumber;
        annotData.title = title;
        annotData.contents = title;
        annotData.name = title;

        annotData.rect = rd;

        // Channels are scaled to 0..1, e.g. an opaque 0xFF66CCFF gives alpha 1.0, red 0.4, green
        // 0.8, blue 1.0.
        annotData.color = new ColorData(Color.alpha(bgColor) / 255.0, Color.red(bgColor) / 255.0, Color.green(bgColor) / 255.0, Color.blue(bgColor) / 255.0);

        annot.setAnnotationData(annotData);

        return annot;
    }

    /**
     * Every record built in this class starts here, so type, format version, app version and
     * platform are set the same way for notes and converted annotations.
     */
    private static Annotation.Data emptyAnnotationOfType(AnnotationType type)
    {
        Annotation.Data annotData = new Annotation.Data();

        annotData.annotationType = type.toString();
        annotData.annotationVersion = getSupportedVersion();
        annotData.appVersion = getAppVersion();
        annotData.platform = getPlatform();

        return annotData;
    }

    /**
     * Chooses the stored type from the library type. Highlight, strikeout and underline become
     * text markup with a matching MarkupType, and ink becomes a drawing with no markup type. A
     * note becomes a note whose textType is still set to highlight.
     */
    private static Annotation.Data createData(com.pspdfkit.annotations.Annotation pspdfAnnotation, PdfDocument mDoc)
    {
        Annotation.Data annotData = null;
        MarkupType markupType = null;

        switch (pspdfAnnotation.getType()) {
            case HIGHLIGHT:
                annotData = emptyAnnotationOfType(AnnotationType.TEXT_MARKUP);
                markupType = MarkupType.HIGHLIGHT;
                break;
            case STRIKEOUT:
                annotData = emptyAnnotationOfType(AnnotationType.TEXT_MARKUP);
                markupType = MarkupType.STRIKETHROUGH;
                break;
            case UNDERLINE:
                annotData = emptyAnnotationOfType(AnnotationType.TEXT_MARKUP);
                markupType = MarkupType.UNDERLINE;
                break;
            case INK:
                annotData = emptyAnnotationOfType(AnnotationType.INK);
                break;
            case NOTE:
                annotData = emptyAnnotationOfType(AnnotationType.NOTE);
                markupType = MarkupType.HIGHLIGHT;
                break;
            default:
                break;
        }

        annotData.page = pspdfAnnotation.getPageIndex();
        annotData.title = "";

        // Only notes copy their contents, and only highlight and underline annotations copy their
        // highlighted text; other kinds leave both fields unset.
        if (pspdfAnnotation instanceof NoteAnnotation) {
            annotData.contents = ((NoteAnnotation)pspdfAnnotation).getContents();
        } else if (pspdfAnnotation instanceof HighlightAnnotation) {
            annotData.textMarkup = ((HighlightAnnotation)pspdfAnnotation).getHighlightedText();
        } else if (pspdfAnnotation instanceof UnderlineAnnotation) {
            annotData.textMarkup = ((UnderlineAnnotation)pspdfAnnotation).getHighlightedText();
        }

        // The box is turned into x, y, width and height, then divided by the page size to give
        // fractions of the page.
        Size pageSize = mDoc.getPageSize(pspdfAnnotation.getPageIndex());
        RectF pageCropBox = mDoc.getPageBox(pspdfAnnotation.getPageIndex(), PdfBox.CROP_BOX);
        annotData.rect = normalizeRect(pageSize.width, pageSize.height,
                pageCropBox, rectDataFromRect(pspdfAnnotation.getBoundingBox()));

        // title was set to the empty string above, so every converted record gets this placeholder
        // title.
        if (TextUtils.isEmpty(annotData.title)) {
            annotData.title = "(Unknown)";
        }

        int pspdfColor = pspdfAnnotation.getColor();
        annotData.color = new ColorData(Color.alpha(pspdfColor) / 255.0, Color.red(pspdfColor) / 255.0, Color.green(pspdfColor) / 255.0, Color.blue(pspdfColor) / 255.0);

        // Ink annotations have no markup type and store a null textType.
        annotData.textType = markupType != null ? markupType.toString() : null;

        return annotData;
    }

    /**
     * Keeps left and top as the origin; height is top minus bottom, so it is positive when top has
     * the larger y. E.g. left 50, top 700, right 150, bottom 650 gives (50, 700, 100, 50).
     */
    public static RectData rectDataFromRect(RectF pspdfAnnotationBounds)
    {
        return new RectData(pspdfAnnotationBounds.left, pspdfAnnotationBounds.top,
                pspdfAnnotationBounds.right - pspdfAnnotationBounds.left,
                pspdfAnnotationBounds.top - pspdfAnnotationBounds.bottom);
    }

    /**
     * For a 600 by 800 page, (60, 700, 120, 40) becomes (0.1, 1 - 0.875 = 0.125, 0.2, 0.05).
     */
    public static RectData normalizeRect(double pageWidth, double pageHeight, RectF boundingBox, RectData annotBounds)
    {
        // The y axis is flipped so that it runs from the top of the page.
        return new RectData(annotBounds.x / pageWidth, 1.0 - annotBounds.y / pageHeight,
                annotBounds.width / pageWidth, annotBounds.height / pageHeight);
    }

    /**
     * Mixes two colors channel by channel, weighting color1 by value and color2 by the rest; red
     * 200 and 100 at value 0.3 give 60 + 70 = 130. Fractions are truncated, and alpha is dropped,
     * so the result is opaque.
     */
    public static int blendIntColor(int color1, int color2, double value)
    {
        double red = Color.red(color1) * value;
        red += Color.red(color2) * (1.0 - value);
        double green = Color.green(color1) * value;
        green += Color.green(color2) * (1.0 - value);
        double blue = Color.blue(color1) * value;
        blue += Color.blue(color2) * (1.0 - value);

        return Color.rgb((int)red, (int)green, (int)blue);
    }

    /**
     * Turns fractional channels back into an opaque packed color by truncation, so red 0.4 gives
     * 102; the stored alpha is ignored.
     */
    public static int intColor(ColorData c)
    {
        return Color.rgb((int)(c.red * 255), (int)(c.green * 255), (int)(c.blue * 255));
    }
}
