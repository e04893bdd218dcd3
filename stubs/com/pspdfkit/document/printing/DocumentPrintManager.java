/*
 * Stand-in for the PDF SDK: printing. The stand-in renders no pages for a printer, so printing is
 * not available; a document's own permission is still read.
 */
package com.pspdfkit.document.printing;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;

public final class DocumentPrintManager {

    private static final DocumentPrintManager INSTANCE = new DocumentPrintManager();

    private DocumentPrintManager() {
    }

    @NonNull
    public static DocumentPrintManager get() {
        return INSTANCE;
    }

    /** Printing needs a page renderer for the printer, which the stand-in does not have. */
    public boolean isPrintingAvailable(@NonNull PdfActivityConfiguration configuration) {
        return false;
    }

    public boolean isPrintingEnabled(@NonNull PdfActivityConfiguration configuration, @NonNull PdfDocument document) {
        return isPrintingAvailable(configuration) && document.hasPermission(DocumentPermissions.PRINTING);
    }
}
