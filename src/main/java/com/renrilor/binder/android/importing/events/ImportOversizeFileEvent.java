package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.importing.SourceFile;

/**
 * Posted when a file larger than the maximum allowed size is encountered.
 */
public class ImportOversizeFileEvent {

    public final SourceFile file;

    /**
     * The file is kept by reference; this class does not check any size limit.
     */
    public ImportOversizeFileEvent(final SourceFile file) {
        this.file = file;
    }

}
