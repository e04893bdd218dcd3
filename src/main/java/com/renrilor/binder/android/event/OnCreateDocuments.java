/*
 * Event listing the documents to create. The list is copied when the event is built and again on
 * each getDocuments call, so changes on either side never reach the other.
 */
package com.renrilor.binder.android.event;

import com.renrilor.binder.android.importing.DocumentInfo;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Notification published when new documents should be created.
 */
public class OnCreateDocuments {

    @NotNull private final ArrayList<DocumentInfo> documents;

    /**
     * A null collection makes the ArrayList copy throw a NullPointerException.
     */
    public OnCreateDocuments(@NotNull final Collection<DocumentInfo> documents) {
        this.documents = new ArrayList<DocumentInfo>(documents);
    }

    public ArrayList<DocumentInfo> getDocuments() {
        return new ArrayList<DocumentInfo>(documents);
    }
}
