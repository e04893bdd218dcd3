/*
 * Stand-in for the PDF SDK: which editing features are available. The document editor is a
 * feature of the SDK's licence; the stand-in holds no licence, so it is never available.
 * Annotation editing follows the configuration.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

public final class EditingSupport {

    private static final EditingSupport INSTANCE = new EditingSupport();

    /** The licensed features; no licence key is present, so there are none. */
    private final java.util.Set<String> licensedFeatures = java.util.Collections.emptySet();

    private EditingSupport() {
    }

    @NonNull
    public static EditingSupport getInstance() {
        return INSTANCE;
    }

    public boolean hasDocumentEditor() {
        return licensedFeatures.contains("document_editor");
    }

    public boolean isAnnotationEditingEnabled(@NonNull PdfConfiguration configuration) {
        return configuration.isAnnotationEditingEnabled();
    }
}
