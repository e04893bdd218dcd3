/*
 * Stand-in for the PDF SDK: a source of PDF bytes other than a file.
 */
package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface DataProvider {
    /** Reads size bytes from offset; the returned array may be longer than size. */
    @NonNull
    byte[] read(long size, long offset);

    long getSize();

    /** An id that is the same for the same data. */
    @NonNull
    String getUid();

    @Nullable
    String getTitle();

    /** Frees the data. */
    void release();
}
