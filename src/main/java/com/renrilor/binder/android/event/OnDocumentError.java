/*
 * Event reporting a document failure by guid, with a message and a flag that says whether a retry
 * applies.
 */
package com.renrilor.binder.android.event;

public class OnDocumentError {

    public final String guid;
    public final boolean retry;
    public final String errorMessage;

    public OnDocumentError(final String guid, final boolean retry, final String errorMessage) {
        this.guid         = guid;
        this.retry        = retry;
        this.errorMessage = errorMessage;
    }
}
