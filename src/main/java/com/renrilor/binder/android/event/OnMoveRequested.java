package com.renrilor.binder.android.event;

import java.util.Arrays;

/**
 * triggered when the user attempts to move one or more items (contents or collections)
 */
public class OnMoveRequested {

    private final String[] contentGuids;
    private final String[] collectionNames;
    public final String currentParentCollectionGuid;

    /**
     *
     * @param contentGuids to be moved
     * @param collectionNames to be moved
     * @param currentParentCollectionGuid of items we are moving
     */
    public OnMoveRequested(String[] contentGuids, String[] collectionNames, String currentParentCollectionGuid) {
        // Both arrays are copied on the way in and on the way out, so neither the sender nor a
        // listener can change what the event holds. A null array throws NullPointerException here.
        this.contentGuids = Arrays.copyOf(contentGuids, contentGuids.length);
        this.collectionNames = Arrays.copyOf(collectionNames, collectionNames.length);
        this.currentParentCollectionGuid = currentParentCollectionGuid;
    }

    /**
     *
     * @return a copy of the content guids to be moved
     */
    public String[] getContentGuids() {
        return Arrays.copyOf(contentGuids, contentGuids.length);
    }

    /**
     *
     * @return a copy of the collection names to be moved
     */
    public String[] getCollectionNames() {
        return Arrays.copyOf(collectionNames, collectionNames.length);
    }
}
