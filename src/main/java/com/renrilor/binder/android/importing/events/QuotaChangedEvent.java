package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.rest.data.Quota;

/**
 * Posted in response to a change in user quota.
 */
public class QuotaChangedEvent {

    public final Quota quota;

    /**
     * Holds the Quota reference as given; no copy is made here.
     */
    public QuotaChangedEvent(final Quota quota) {
        this.quota = quota;
    }
}
