/*
 * Stand-in for the PDF SDK: told when the document info view saved the document's changed
 * information.
 */
package com.pspdfkit.ui.documentinfo;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

public interface OnDocumentInfoViewSaveListener {
    void onDocumentInfoChangesSaved(@NonNull PdfDocument document);
}
