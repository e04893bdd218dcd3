/*
 * Event naming by guid the document whose request timed out.
 */
package com.renrilor.binder.android.event;

public class OnDocumentTimeOut {
    public final String guid;
    public OnDocumentTimeOut(final String guid) {
        this.guid = guid;
    }
}
