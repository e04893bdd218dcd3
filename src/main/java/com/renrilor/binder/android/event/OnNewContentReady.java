package com.renrilor.binder.android.event;

/**
 * This class is an event triggered when a new document has finished making its way through our system
 */
public class OnNewContentReady {
    public final String documentGuid;
    public final String documentName;

    /**
     * @param guid The GUID of the new document loaded into the database
     * @param name The name of the new document.
     */
    public OnNewContentReady(final String guid, final String name) {
        // Both values are stored as given and cannot change afterwards.
        documentGuid = guid;
        documentName = name;
    }
}
