package com.renrilor.binder.android.event;

import android.net.Uri;

import java.util.ArrayList;

public class OnShareDocuments {
    private final ArrayList<Uri> mUris;
    public OnShareDocuments(ArrayList<Uri> uriList) {
        // The list is kept by reference, and getUris returns that same list.
        this.mUris = uriList;
    }

    /**
     * Returns the uris of the content.
     * @return The ArrayList of URIs we want to send via a shared intent.
     */
    public ArrayList<Uri> getUris() {
        return this.mUris;
    }
}
