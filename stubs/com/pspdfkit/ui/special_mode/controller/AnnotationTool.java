/*
 * Stand-in for the PDF SDK: the annotation tools; each edits the annotations of the type with its
 * name.
 */
package com.pspdfkit.ui.special_mode.controller;

public enum AnnotationTool {
    HIGHLIGHT,
    UNDERLINE,
    STRIKEOUT,
    NOTE,
    INK
}
