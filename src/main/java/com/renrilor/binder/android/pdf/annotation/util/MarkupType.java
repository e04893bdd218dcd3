/*
 * Names the three text markup styles and maps them to and from their stored strings and the
 * library's annotation types.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import com.pspdfkit.annotations.Annotation;

import java.util.HashMap;

public enum MarkupType {
    HIGHLIGHT("highlight"),
    STRIKETHROUGH("strikethrough"),
    UNDERLINE("underline");

    private final String stringRep;

    public String toString() { return stringRep; }

    MarkupType(String c) {
        stringRep = c;
    }

    private static final HashMap<String, MarkupType> REVERSE_MAP = new HashMap<String, MarkupType>();

    static {
        for (MarkupType type : MarkupType.values()) {
            REVERSE_MAP.put(type.toString(), type);
        }
    }

    /**
     * Returns null for any string that no constant uses.
     */
    public static MarkupType fromString(String str)
    {
        return REVERSE_MAP.get(str);
    }

    /**
     * Uses the same mapping as AnnotationUtil.createData for highlight, strikeout and underline.
     * Any other type, note and ink included, returns null, whereas createData gives notes a
     * highlight type.
     */
    public static MarkupType fromAnnotation(Annotation pspdfkitAnnotation)
    {
        MarkupType markupType = null;

        switch (pspdfkitAnnotation.getType()) {
            case HIGHLIGHT:
                markupType = MarkupType.HIGHLIGHT;
                break;
            case STRIKEOUT:
                markupType = MarkupType.STRIKETHROUGH;
                break;
            case UNDERLINE:
                markupType = MarkupType.UNDERLINE;
                break;
            default:
                break;
        }
        return markupType;
    }
}
