/*
 * Event reporting that the item with this guid was marked or unmarked as a favourite.
 */
package com.renrilor.binder.android.event;

public class OnFavouriteStateChange {
    public final String guid;
    public final boolean favourite;

    public OnFavouriteStateChange(String guid, boolean favourite) {
        this.guid = guid;
        this.favourite = favourite;
    }
}
