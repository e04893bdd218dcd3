/*
 * Deletes a set of content items and everything beneath them in one content provider batch.
 * getDeleteOperations walks the hierarchy one level at a time: it queries the starting guids, then
 * the children of the collections found at each level, until a level returns no rows.
 * processCursor sorts each row into one of three lists: collections to delete, purchased documents
 * to detach, or other documents to delete. Those lists are state shared by the walk and the three
 * operation builders, so the walk must finish before the operations are built. execute applies the
 * batch and reports success with the lists and the caller's top-level counts.
 */
package com.renrilor.binder.android.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.renrilor.binder.android.data.field.Field;
import com.renrilor.binder.android.data.field.FieldSet;
import com.renrilor.binder.android.event.OnDeleteComplete;
import com.renrilor.binder.android.importing.MimesManager;
import com.renrilor.binder.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ContentDeleter {
    private final Context _context;
    private final String[] _guids;
    /**
     * The two top-level counts are not used here; they are only passed through to
     * OnDeleteComplete.
     */
    private final int _topLevelCollectionCount;
    private final int _topLevelDocumentCount;
    private final DeleteFields _fields = new DeleteFields();
    /**
     * These three lists are filled during the walk and read afterwards by the operation builders
     * and by the returned OnDeleteComplete.
     */
    private final ArrayList<String> _documentGuidsToDelete = new ArrayList<String>();
    private final ArrayList<String> _purchasedGuidsToMove = new ArrayList<String>();
    private final ArrayList<String> _collectionGuidsToDelete = new ArrayList<String>();

    public ContentDeleter(Context context, String[] guids, int topLevelCollectionCount, int topLevelDocumentCount) {
        _context = context;
        _guids = guids;
        _topLevelCollectionCount = topLevelCollectionCount;
        _topLevelDocumentCount = topLevelDocumentCount;
    }

    /**
     * Only the two batch exceptions are caught: each is printed and the result reports success
     * false. Exceptions from the queries run while building the batch propagate to the caller.
     */
    public OnDeleteComplete execute() {
        boolean success;
        try {
            _context.getContentResolver().applyBatch("com.d2l.binder.android.data.provider", getDeleteOperations());
            success = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            success = false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            success = false;
        }

        return new OnDeleteComplete(success, _topLevelDocumentCount, _topLevelCollectionCount, _documentGuidsToDelete,
                _collectionGuidsToDelete, _purchasedGuidsToMove);
    }

    /**
     * Worked trace: start with guids [A], where collection A holds collection B and document D.
     * The first cursor yields A, so A is marked for deletion and [A] is returned.
     * queryChildren([A]) yields B and D, so B is marked, D goes to a document list, and [B] is
     * returned. queryChildren([B]) yields no rows, so the loop ends.
     */
    private ArrayList<ContentProviderOperation> getDeleteOperations(){
        Cursor cursor;
        ArrayList<String> guids;

        cursor = queryInitialContent();
        while(cursor.getCount() > 0){
            guids = processCursor(cursor);
            cursor = queryChildren(guids);
        }
        // processCursor closes every cursor it reads, so only the final empty cursor that ended
        // the loop is still open here.
        cursor.close();

        // The batch applies these in order, so the update that detaches purchased documents runs
        // before either delete.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(movePurchasedContent());
        operations.add(deleteDocuments());
        operations.add(deleteCollections());
        return operations;
    }

    private ArrayList<String> processCursor(Cursor cursor){
        // Binds the field readers to this cursor, so each get reads the row the cursor currently
        // points at.
        _fields.setCursor(cursor);

        // Only collection guids are returned, because only collections are searched for children
        // at the next level.
        final ArrayList<String> guids = new ArrayList<String>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                String guid = _fields.guid.get();

                switch (_fields.type.get()){
                    case Collection:
                        guids.add(guid);
                        _collectionGuidsToDelete.add(guid);
                        break;
                    case Document:
                        // Purchased documents are chosen by their format and set aside to be
                        // detached, not deleted.
                        if (MimesManager.isPurchasedContent(_fields.format.get())) {
                            _purchasedGuidsToMove.add(guid);
                        } else {
                            _documentGuidsToDelete.add(guid);
                        }
                        break;
                }
                cursor.moveToNext();
            }
        } finally {
            // Closes the cursor even when reading a row throws.
            cursor.close();
        }

        return guids;
    }

    /**
     * The selection uses the SELECTION_GUID marker in place of a column name. The starting guids
     * are joined by StringUtils.commaSeparatedValues into the IN list, and no selection arguments
     * are passed.
     */
    private Cursor queryInitialContent(){
        return _context
                .getContentResolver()
                .query(
                        Provider.URI_CONTENT,
                        _fields.getProjection(),
                        Contract.Content.SELECTION_GUID + " IN (" + StringUtils.commaSeparatedValues(Arrays.asList(_guids)) + ")",
                        null,
                        null
                );
    }

    /**
     * Matches rows whose parent is any of the given guids, using the SELECTION_PARENT_GUID marker
     * in the same way.
     */
    private Cursor queryChildren(ArrayList<String> guids) {
        return _context
                .getContentResolver()
                .query(
                        Provider.URI_CONTENT,
                        _fields.getProjection(),
                        Contract.Content.SELECTION_PARENT_GUID + " IN (" + StringUtils.commaSeparatedValues(guids) + ")",
                        null,
                        null
                );
    }

    /**
     * Sets the parent guid of each purchased document to null, so these rows stay in the documents
     * table and are no longer under the collections being deleted.
     */
    private ContentProviderOperation movePurchasedContent() {
        ContentValues values = new ContentValues();
        values.putNull(Contract.Document.PARENT_GUID);

        return ContentProviderOperation.newUpdate(Provider.URI_DOCUMENTS)
                .withValues(values)
                .withSelection("guid IN (" + StringUtils.commaSeparatedValues(_purchasedGuidsToMove) + ")", null)
                .build();
    }

    /**
     * Unlike the queries, this selection names the plain guid column of the documents table
     * directly.
     */
    private ContentProviderOperation deleteDocuments() {
        return ContentProviderOperation.newDelete(Provider.URI_DOCUMENTS)
                .withSelection("guid IN (" + StringUtils.commaSeparatedValues(_documentGuidsToDelete) + ")", null)
                .build();
    }

    private ContentProviderOperation deleteCollections() {
        return ContentProviderOperation.newDelete(Provider.URI_COLLECTION)
                .withSelection("guid IN (" + StringUtils.commaSeparatedValues(_collectionGuidsToDelete) + ")", null)
                .build();
    }

    /**
     * The same three columns are read for each row, and the projection of this set is used by both
     * queries, so every cursor has the columns these fields read.
     */
    private class DeleteFields extends FieldSet {
        public final Field<String> guid = Contract.Content.guid();
        public final Field<Contract.Content.Type> type = Contract.Content.type();
        public final Field<String> format = Contract.Content.format();

        public DeleteFields() {
            setFields(guid, type, format);
        }
    }
}
