/*
 * Maps each annotation kind to the string stored in annotation data, and back again through a
 * lookup table filled once when the enum loads.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import java.util.HashMap;

public enum AnnotationType {
    INK("freeformDrawing"),
    BOOKMARK("bookmark"),
    TEXT_MARKUP("textMarkup"),
    NOTE("freeformText");

    private final String stringRep;

    public String toString() { return stringRep; }

    AnnotationType(String c) {
        stringRep = c;
    }

    private static final HashMap<String, AnnotationType> REVERSE_MAP = new HashMap<String, AnnotationType>();

    static {
        for (AnnotationType type : AnnotationType.values()) {
            REVERSE_MAP.put(type.toString(), type);
        }
    }

    /**
     * Returns null for any string that no constant uses, null included; the match is exact and
     * case-sensitive.
     */
    public static AnnotationType fromString(String str)
    {
        return REVERSE_MAP.get(str);
    }
}
