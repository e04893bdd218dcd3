/*
 * Stand-in for the PDF SDK: how a document is to be saved (password, permissions, PDF version).
 */
package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

/**
 * The stub keeps only password, permissions and PDF version; the SDK's save options also hold
 * whether a save is incremental.
 */
public final class DocumentSaveOptions {
    @Nullable private final String password;
    @NonNull private final EnumSet<DocumentPermissions> permissions;
    @NonNull private final PdfVersion pdfVersion;

    public DocumentSaveOptions(@Nullable String password, @NonNull EnumSet<DocumentPermissions> permissions, @NonNull PdfVersion pdfVersion) {
        this.password = password;
        this.permissions = permissions;
        this.pdfVersion = pdfVersion;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @NonNull
    public EnumSet<DocumentPermissions> getPermissions() {
        return permissions;
    }

    @NonNull
    public PdfVersion getPdfVersion() {
        return pdfVersion;
    }
}
