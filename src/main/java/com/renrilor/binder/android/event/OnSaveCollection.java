/*
 * Event carrying a collection to save, and whether the save edits an existing collection rather
 * than creating a new one.
 */
package com.renrilor.binder.android.event;

import com.renrilor.binder.android.rest.data.Collection;

public class OnSaveCollection {
    public final Collection collection;
    public final boolean    isEdit;

    public OnSaveCollection(final Collection collection, final boolean isEdit) {
        this.collection = collection;
        this.isEdit = isEdit;
    }
}
