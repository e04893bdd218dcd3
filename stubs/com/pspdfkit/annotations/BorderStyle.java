/*
 * Stand-in for the PDF SDK: the border styles of the PDF format (/BS /S: solid, dashed, beveled,
 * inset, underline).
 */
package com.pspdfkit.annotations;

public enum BorderStyle {
    SOLID,
    DASHED,
    BEVELED,
    INSET,
    UNDERLINE
}
