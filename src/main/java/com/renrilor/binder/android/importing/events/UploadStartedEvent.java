package com.renrilor.binder.android.importing.events;

/**
 * Posted when an upload starts.
 */
public class UploadStartedEvent {


    /**
     * The Binder GUID of the document being uploaded.
     */
    public final String documentGuid;


    /**
     * The name of the uploaded file.
     */
    public final String name;

    /**
     * Both values are stored as given; null is not rejected.
     */
    public UploadStartedEvent(final String documentGuid, final String name) {
        this.documentGuid = documentGuid;
        this.name = name;
    }
}
