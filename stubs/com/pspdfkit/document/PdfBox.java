/*
 * Stand-in for the PDF SDK: the page boxes of the PDF format (/MediaBox, /CropBox, /BleedBox,
 * /TrimBox, /ArtBox).
 */
package com.pspdfkit.document;

public enum PdfBox {
    MEDIA_BOX("MediaBox"),
    CROP_BOX("CropBox"),
    BLEED_BOX("BleedBox"),
    TRIM_BOX("TrimBox"),
    ART_BOX("ArtBox");

    final String key;

    PdfBox(String key) {
        this.key = key;
    }
}
