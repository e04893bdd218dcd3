/*
 * Stand-in for the PDF SDK: the user access permissions of the PDF format, each with its bit in
 * the /P entry of the encryption dictionary.
 */
package com.pspdfkit.document;

public enum DocumentPermissions {
    PRINTING(1 << 2),
    MODIFICATION(1 << 3),
    EXTRACT(1 << 4),
    ANNOTATIONS_AND_FORMS(1 << 5),
    FILL_FORMS(1 << 8),
    EXTRACT_ACCESSIBILITY(1 << 9),
    ASSEMBLE(1 << 10),
    PRINT_HIGH_QUALITY(1 << 11);

    /** The bit of this permission in /P. */
    public final int bit;

    DocumentPermissions(int bit) {
        this.bit = bit;
    }
}
