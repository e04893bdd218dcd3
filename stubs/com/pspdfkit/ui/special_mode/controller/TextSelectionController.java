/*
 * Stand-in for the PDF SDK: what controls the text selection (the PdfFragment). Listeners only
 * receive it.
 */
package com.pspdfkit.ui.special_mode.controller;

public interface TextSelectionController {
}
