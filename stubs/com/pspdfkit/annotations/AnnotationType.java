/*
 * Stand-in for the PDF SDK: the annotation types, named after the annotation subtypes of the PDF
 * format.
 */
package com.pspdfkit.annotations;

public enum AnnotationType {
    NOTE,
    FREETEXT,
    LINE,
    SQUARE,
    CIRCLE,
    POLYGON,
    POLYLINE,
    HIGHLIGHT,
    UNDERLINE,
    SQUIGGLY,
    STRIKEOUT,
    STAMP,
    INK,
    FILE,
    WIDGET,
    SCREEN,
    RICHMEDIA
}
