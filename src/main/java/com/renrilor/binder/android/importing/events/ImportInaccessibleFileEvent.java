package com.renrilor.binder.android.importing.events;

/**
 * Posted when an inaccessible file is encountered.
 */
public class ImportInaccessibleFileEvent {

    public final String sourceName;

    /**
     * Carries only a name, not a SourceFile, unlike the oversize and unsupported-type events.
     */
    public ImportInaccessibleFileEvent(final String sourceName) {
        this.sourceName = sourceName;
    }

}
