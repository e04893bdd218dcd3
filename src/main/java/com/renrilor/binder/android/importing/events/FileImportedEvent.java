package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.importing.SourceFile;

/**
 * Posted when a file has been successfully imported.
 */
public class FileImportedEvent {

    public final SourceFile file;

    /**
     * Holds the given SourceFile reference as is; null is not rejected.
     */
    public FileImportedEvent(final SourceFile file) {
        this.file = file;
    }
}
