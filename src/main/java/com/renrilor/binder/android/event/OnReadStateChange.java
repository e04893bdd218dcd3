/*
 * Event reporting that the item with this guid was marked read or unread.
 */
package com.renrilor.binder.android.event;

public class OnReadStateChange {
    public final String guid;
    public final boolean read;

    public OnReadStateChange(String guid, boolean read) {
        this.guid = guid;
        this.read = read;
    }
}
