package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;
import com.pspdfkit.framework.jni.NativeEditingChange;
import com.pspdfkit.framework.jni.NativeNewPageConfiguration;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Interface to a PDF Document Editor which lets you manipulate individual PDF pages.
 */
public interface PdfDocumentEditor {
    /**
     * Adds a new page to the document.
     *
     * @param index Index where the page should be added.
     * @param configuration The configuration used for the newly added page.
     *
     * @return The editing changes caused by adding the page.
     */
    ArrayList<NativeEditingChange> addPage(int index, @NonNull NativeNewPageConfiguration configuration);

    /**
     * Exports the parts from the underlying document given by <code>indicesToKeep</code> to the new document
     * at <code>filePath</code>.
     *
     * @param indicesToKeep All page indices that should be kept in the newly exported file.
     * @param filePath Path to write the exported file at.
     * @param options Options that customize the write behavior. Accepted options are listed in {@link NativeDocumentSaveOptions}.
     *
     * @return Whether the document was exported successfully or not.
     */
    boolean exportPagesToFilePath(@NonNull HashSet<Integer> indicesToKeep, @NonNull String filePath, @Nullable NativeDocumentSaveOptions options);

    /**
     * Saves all the changes made via the editor into the document.
     * This writes out the file at the passed path location.
     *
     * @param filePath Path to save the PDF file to.
     * @param options Options that customize the write behavior. Accepted options are listed in {@link NativeDocumentSaveOptions}.
     *
     * @return Whether the document was written successfully or not.
     */
    boolean writeToFilePath(@NonNull String filePath, @Nullable NativeDocumentSaveOptions options);

    /**
     * Gets the document on which the editor operates.
     *
     * @return The document the editor operates on.
     */
    @NonNull PdfDocument getDocument();
}
