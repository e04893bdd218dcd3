package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.importing.SourceFile;

/**
 * Posted when an unsupported file type is encountered.
 */
public class ImportUnsupportedTypeEvent {

    public final SourceFile file;

    /**
     * The file is kept by reference; this class does not check the type.
     */
    public ImportUnsupportedTypeEvent(final SourceFile file) {
        this.file = file;
    }

}
