/*
 * Stand-in for the PDF SDK: marks what styles a PDF activity's toolbar (the menu manager).
 */
package com.pspdfkit.ui;

public interface PdfActivityToolbarApi {
}
