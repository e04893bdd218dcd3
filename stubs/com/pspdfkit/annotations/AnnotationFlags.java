/*
 * Stand-in for the PDF SDK: the annotation flags of the PDF format (/F), in bit order.
 */
package com.pspdfkit.annotations;

public enum AnnotationFlags {
    INVISIBLE,
    HIDDEN,
    PRINT,
    NOZOOM,
    NOROTATE,
    NOVIEW,
    READONLY,
    LOCKED,
    TOGGLENOVIEW,
    LOCKEDCONTENTS
}
