package com.renrilor.binder.android.event;

/**
 * Fired when the action to get a document is processed but an error occurs on the server
 */
public class OnDocumentServerError {

    public final String guid;

    /**
     * Names the document whose server request failed.
     */
    public OnDocumentServerError(final String guid) {
        this.guid = guid;
    }
}
