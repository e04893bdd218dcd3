/*
 * Builds a fixed list of four provider delete operations that empty the tag, DRM, document and
 * collection tables; the caller applies the list as a batch, which runs the operations in list
 * order.
 */
package com.renrilor.binder.android.data;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

public class ClearData {
    public static ArrayList<ContentProviderOperation> getContentProviderOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // The selection "1" is a WHERE clause that is true for every row, so each delete targets
        // the whole table rather than filtered rows.
        operations.add(
                ContentProviderOperation.newDelete(Provider.URI_TAG)
                        .withSelection("1", null)
                        .build()
        );
        operations.add(
                ContentProviderOperation.newDelete(Provider.URI_DRM)
                        .withSelection("1", null)
                        .build()
        );
        operations.add(
                ContentProviderOperation.newDelete(Provider.URI_DOCUMENTS)
                        .withSelection("1", null)
                        .build()
        );
        operations.add(
                ContentProviderOperation.newDelete(Provider.URI_COLLECTION)
                        .withSelection("1", null)
                        .build()
        );

        return operations;
    }
}
