package com.renrilor.binder.android.event;

/**
 * This notification is fired in both Helium viewing activity and when leaving the activity.
 * The boolean isStartNotEnd is used to differentiate between the two events.
 */
public class OnDocumentRead {
    public final String documentGuid;
    /**
     * This field is not final, so it can still be changed after the event is posted.
     */
    public boolean isStartNotEnd;

    public OnDocumentRead (String documentGuid, boolean isStartNotEnd) {
        this.documentGuid = documentGuid;
        this.isStartNotEnd = isStartNotEnd;
    }
}
