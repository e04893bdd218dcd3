package com.renrilor.binder.android.event;

/** OnSyncRequested is an event object that is fired when the app is going to begin the actual process
 * of syncing. It passes along information about the sync that is going
 * to occur, in particular if it will be a forced sync.
 *
 */
public class OnSyncRequested {
    /**
     * Whether the requested sync is a forced sync.
     */
    public final boolean force;

    /**
     * The flag is final, so every listener sees the same forced or unforced request.
     */
    public OnSyncRequested(final boolean force) {
        this.force = force;
    }
}
