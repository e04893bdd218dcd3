package com.renrilor.binder.android.event;

/** OnSyncComplete is an event object that is fired when the app is done syncing.
 *  It notifies listeners that the sync is complete.
 */
public class OnSyncComplete {
    /**
     * Carries no data; the event is identified by its type alone.
     */
    public OnSyncComplete() {}
}
