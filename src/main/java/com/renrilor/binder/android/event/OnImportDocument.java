/*
 * Event asking to import a document, carrying the guid of the collection to start in.
 */
package com.renrilor.binder.android.event;

public class OnImportDocument {
    public final String initialCollectionGuid;
    public OnImportDocument(String initialCollectionGuid) {
        this.initialCollectionGuid = initialCollectionGuid;
    }
}
