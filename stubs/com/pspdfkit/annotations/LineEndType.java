/*
 * Stand-in for the PDF SDK: the line ending styles of the PDF format (/LE).
 */
package com.pspdfkit.annotations;

public enum LineEndType {
    NONE,
    SQUARE,
    CIRCLE,
    DIAMOND,
    OPEN_ARROW,
    CLOSED_ARROW,
    BUTT,
    REVERSE_OPEN_ARROW,
    REVERSE_CLOSED_ARROW,
    SLASH
}
