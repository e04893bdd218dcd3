/*
 * Immutable record of a finished copy of a document to another app: its GUID, name, byte size,
 * source name, outcome and elapsed milliseconds, all set once by the constructor and readable as
 * public final fields.
 */
package com.renrilor.binder.android.importing.events;

/**
 * Posted when a "copy" operation to another app completes, either successfully or unsuccessfully.
 */
public class CopyCompleteEvent {

    public final String documentGuid;

    public final String name;

    public final long sizeInBytes;

    public final String sourceName;

    /**
     * False for a failed copy; the size and duration fields are still filled in either way.
     */
    public final boolean success;

    public final long durationMillis;

    public CopyCompleteEvent(
            final String documentGuid,
            final String name,
            final long sizeInBytes,
            final String sourceName,
            final boolean success,
            final long durationMillis) {
        this.documentGuid = documentGuid;
        this.name = name;
        this.sizeInBytes = sizeInBytes;
        this.sourceName = sourceName;
        this.success = success;
        this.durationMillis = durationMillis;
    }
}
