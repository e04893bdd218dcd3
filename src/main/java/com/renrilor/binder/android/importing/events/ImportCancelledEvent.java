package com.renrilor.binder.android.importing.events;

/**
 * Posted to notify listeners of a cancellation in the user import.
 */
public class ImportCancelledEvent {

    public final int successfulFileCount;

    public final int unsuccessfulFileCount;

    /**
     * Both counts are stored as given; neither is checked to be non-negative.
     */
    public ImportCancelledEvent(final int successfulFileCount,
                                final int unsuccessfulFileCount) {
        this.successfulFileCount = successfulFileCount;
        this.unsuccessfulFileCount = unsuccessfulFileCount;
    }
}
