/*
 * Event carrying the guids to delete together with separate counts of collections and documents;
 * the array is stored without being copied.
 */
package com.renrilor.binder.android.event;

public class OnDelete {
    public final String[] guids;
    public final int collections;
    public final int documents;
    public OnDelete(final String[] guids, final int collections, final int documents) {
        this.guids       = guids;
        this.collections = collections;
        this.documents   = documents;
    }
}
