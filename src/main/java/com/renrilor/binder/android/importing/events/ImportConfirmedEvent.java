/*
 * Immutable summary posted before an import runs, with counts of files that passed and failed
 * checks, plus a flag for a collection change.
 */
package com.renrilor.binder.android.importing.events;

/**
 * Posted to notify listeners of an upcoming import operation.
 */
public class ImportConfirmedEvent {

    public final int successfulFileCount;

    public final int unsuccessfulFileCount;

    /**
     * Set by the caller alone; nothing here derives it from the counts.
     */
    public final boolean collectionChanged;

    public ImportConfirmedEvent(final int successfulFileCount,
                                final int unsuccessfulFileCount,
                                final boolean collectionChanged) {
        this.successfulFileCount = successfulFileCount;
        this.unsuccessfulFileCount = unsuccessfulFileCount;
        this.collectionChanged = collectionChanged;
    }

}
