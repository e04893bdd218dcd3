package com.renrilor.binder.android.importing.events;

/**
 * Posted when an upload reports a progress update.
 */
public class UploadProgressEvent {

    /**
     * The Binder GUID of the document being uploaded.
     */
    public final String documentGuid;

    /**
     * The name of the uploaded file.
     */
    public final String name;

    /**
     * The completed percent of the upload, between 0 and 1 inclusive.
     */
    public final float progress;

    /**
     * The documented 0 to 1 range is not enforced; progress is stored as given, so callers must
     * keep it in range.
     */
    public UploadProgressEvent(
            final String documentGuid,
            final String name,
            final float progress) {
        this.documentGuid = documentGuid;
        this.name = name;
        this.progress = progress;
    }
}
