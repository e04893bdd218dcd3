package com.renrilor.binder.android.importing.events;

/**
 * When a valid LMS URL is entered.
 */
public class OnValidLmsHostEntered {

    public final String lmsHost;

    /**
     * Stores the host string as given; this class does not validate it.
     */
    public OnValidLmsHostEntered(final String lmsHost) {
        this.lmsHost = lmsHost;
    }
}
