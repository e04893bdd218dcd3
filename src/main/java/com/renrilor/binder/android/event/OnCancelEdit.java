/*
 * Event naming by guid the item whose edit was cancelled.
 */
package com.renrilor.binder.android.event;

public class OnCancelEdit {
    public final String guid;
    public OnCancelEdit(final String guid) {
        this.guid = guid;
    }
}
