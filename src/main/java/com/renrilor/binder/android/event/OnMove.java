/*
 * Event asking to move the items to the parent guid; the items array is shared with the caller,
 * not copied.
 */
package com.renrilor.binder.android.event;

public class OnMove {
    public final String[] items;
    public final String   parent;
    public OnMove(final String[] items, final String parent) {
        this.items = items;
        this.parent = parent;
    }
}
