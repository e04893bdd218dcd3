/*
 * Stand-in for the PDF SDK: where a document was opened from.
 */
package com.pspdfkit.document;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class DocumentSource {
    @NonNull private final Uri uri;

    public DocumentSource(@NonNull Uri uri) {
        this.uri = uri;
    }

    /** The file URI the document was read from, or null when it came from elsewhere (a content URI). */
    @Nullable
    public Uri getFileUri() {
        return uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri : null;
    }
}
