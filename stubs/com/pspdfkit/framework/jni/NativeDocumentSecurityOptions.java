/*
 * Stand-in for the PDF SDK: how the native engine is to encrypt a document it writes: passwords,
 * key length in bits, permission bits (/P), PDF version and encryption algorithm (the version's
 * default when null).
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class NativeDocumentSecurityOptions {
    @Nullable public final String userPassword;
    @Nullable public final String ownerPassword;
    public final int keyLength;
    public final int permissions;
    @NonNull public final NativePDFVersion pdfVersion;
    @Nullable public final String encryptionAlgorithm;

    public NativeDocumentSecurityOptions(@Nullable String userPassword, @Nullable String ownerPassword, int keyLength,
                                         int permissions, @NonNull NativePDFVersion pdfVersion, @Nullable String encryptionAlgorithm) {
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.keyLength = keyLength;
        this.permissions = permissions;
        this.pdfVersion = pdfVersion;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }
}
