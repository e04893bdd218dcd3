/*
 * Event reporting that the item with this guid has become archived or unarchived.
 */
package com.renrilor.binder.android.event;

public class OnArchivedStateChange {
    public final String guid;
    public final boolean archived;
    public OnArchivedStateChange(String guid, boolean archived) {
        this.guid     = guid;
        this.archived = archived;
    }
}
