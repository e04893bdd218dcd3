package com.renrilor.binder.android.event;

/** OnViewDocument is an event object flagged when an action requests that
 *  the app open up an existing document for viewing.
*/

public class OnViewDocument {
    /** The document's guid of the document to view. */
    public final String guid;

    /**
     * The guid is the only data that listeners receive.
     */
    public OnViewDocument(final String guid) {
        this.guid = guid;
    }
}
