/*
 * Carries the outcome of a delete: a success flag, counts of top-level documents and collections,
 * and guid lists for deleted documents, deleted collections and moved purchased content. Each list
 * is copied in the constructor and copied again by its getter, so neither the sender nor any
 * receiver can change what others see.
 */
package com.renrilor.binder.android.event;

import java.util.ArrayList;
import java.util.Collection;

public class OnDeleteComplete {

    public final boolean success;

    /**
     * The counts are stored as given and are never checked against the sizes of the guid lists.
     */
    private final int topLevelDocumentCount;

    private final int topLevelCollectionCount;

    private final ArrayList<String> deletedDocumentGuids;
    private final ArrayList<String> deletedCollectionGuids;
    private final ArrayList<String> movedPurchasedContentGuids;

    public OnDeleteComplete(final boolean success,
                            final int topLevelDocumentCount, final int topLevelCollectionCount,
                            final Collection<String> deletedDocumentGuids,
                            final Collection<String> deletedCollectionGuids,
                            final Collection<String> movedPurchasedContentGuids) {
        this.success                     = success;
        this.topLevelDocumentCount       = topLevelDocumentCount;
        this.topLevelCollectionCount     = topLevelCollectionCount;
        // A null argument for any of the three collections throws here, because the ArrayList copy
        // constructor reads it.
        this.deletedDocumentGuids        = new ArrayList<String>(deletedDocumentGuids);
        this.deletedCollectionGuids      = new ArrayList<String>(deletedCollectionGuids);
        this.movedPurchasedContentGuids  = new ArrayList<String>(movedPurchasedContentGuids);
    }

    /**
     * Returns true whenever at least one purchased item was moved, even if success is false; an
     * empty list gives false.
     */
    public boolean isHasPurchasedContent() {
        return !this.movedPurchasedContentGuids.isEmpty();
    }

    public int getTopLevelDocumentCount() {
        return this.topLevelDocumentCount;
    }

    public int getTopLevelCollectionCount() {
        return this.topLevelCollectionCount;
    }

    public ArrayList<String> getDeletedDocumentGuids() {
        return new ArrayList<String>(this.deletedDocumentGuids);
    }

    public ArrayList<String> getDeletedCollectionGuids() {
        return new ArrayList<String>(this.deletedCollectionGuids);
    }

    public ArrayList<String> getMovedPurchasedContentGuids() {
        return new ArrayList<String>(this.movedPurchasedContentGuids);
    }
}
