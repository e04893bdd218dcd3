package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.importing.UploadStatus;

/**
 * Posted when an upload completes, either successfully or unsuccessfully.
 */
public class UploadCompleteEvent {

    /**
     * The ultimate upload status.
     */
    public final UploadStatus status;

    /**
     * The GUID of the newly-created document.
     */
    public final String documentGuid;

    /**
     * The uploaded file's size, in bytes.
     */
    public final long sizeInBytes;

    /**
     * The name of the uploaded file.
     */
    public final String name;

    /**
     * The amount of time, in milliseconds, it took to upload the document.
     */
    public final long durationMillis;

    /**
     * Parameter order differs from field order: status comes fourth, after sizeInBytes.
     * documentGuid and name are both Strings, so swapping them still compiles.
     */
    public UploadCompleteEvent(
            final String documentGuid,
            final String name,
            final long sizeInBytes,
            final UploadStatus status,
            final long durationMillis
    ) {
        this.documentGuid = documentGuid;
        this.name = name;
        this.sizeInBytes = sizeInBytes;
        this.status = status;
        this.durationMillis = durationMillis;
    }
}
