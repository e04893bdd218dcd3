package com.renrilor.binder.android.event;

/**
 * Carries the parent guid as well, so listeners can find the container of the edited collection.
 */
public class OnEditCollection {
    public final String guid;
    public final String parentGuid;

    /** The event of saving edits has happened to a collection.
     *
     * @param guid The GUID of the collection that has been editted.
     * @param parentGuid The parent guid of the collection
     */
    public OnEditCollection(final String guid, final String parentGuid) {
        this.guid = guid;
        this.parentGuid = parentGuid;
    }
}
