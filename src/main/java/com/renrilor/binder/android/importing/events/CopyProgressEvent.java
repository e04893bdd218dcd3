package com.renrilor.binder.android.importing.events;

/**
 * Posted when a "copy" operation to another app reports a change in progress.
 */
public class CopyProgressEvent {

    public final String documentGuid;

    public final String name;

    public final float progress;

    /**
     * progress is stored as given; nothing here clamps it or enforces a range.
     */
    public CopyProgressEvent(
            final String documentGuid,
            final String name,
            final float progress) {
        this.documentGuid = documentGuid;
        this.name = name;
        this.progress = progress;
    }
}
