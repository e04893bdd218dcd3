package com.renrilor.binder.android.importing.events;

/**
 * Posted when a "copy" operation to another app is starting.
 */
public class CopyStartedEvent {

    public final String documentGuid;

    public final String name;

    /**
     * Both values are kept as passed; null is not rejected.
     */
    public CopyStartedEvent(
            final String documentGuid,
            final String name) {
        this.documentGuid = documentGuid;
        this.name = name;
    }
}
