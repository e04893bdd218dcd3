package com.renrilor.binder.android.event;

/**
 * This notification fires when when the document is either loading or done loading
 */
public class OnDocumentLoad {
    public boolean isLoading;

    /**
     * True while the document is loading, false once loading has finished.
     */
    public OnDocumentLoad(final boolean isLoading) {
        this.isLoading = isLoading;
    }
}
