/*
 * Event carrying a collection's guid, name and description text when the description reaches its
 * character limit.
 */
package com.renrilor.binder.android.event;

public class OnCollectionDescCharLimit {
    public final String guid;
    public final String name;
    public final String desc;
    public OnCollectionDescCharLimit(final String guid, final String name, final String desc) {
        this.guid = guid;
        this.name = name;
        this.desc = desc;
    }
}
