/*
 * Exercises the app's content Provider through the Robolectric ContentResolver: collections,
 * documents and tags go in as ContentProviderOperation batches, and rows come back through
 * URI_CONTENT with ContentListFields' projection or through URI_DOCUMENTS. names flattens each
 * content-list row to name:collection_items/document_items, so one list comparison checks
 * ordering, counts and filtering at once. Tests cover listing and search by name, the joined tag,
 * key and local-state columns and the item type, replacement of a resent document with change
 * notices, and rollback of a failing batch.
 */
package com.renrilor.binder.android.data;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.renrilor.binder.android.rest.data.Collection;
import com.renrilor.binder.android.widget.ContentListFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProviderTest {
    /**
     * applyBatch addresses the provider by this authority, so it must match the authority the
     * Provider is registered under.
     */
    private static final String AUTHORITY = "com.d2l.binder.android.data.provider";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentProviderOperation collection(String guid, String parent, String name) {
        // Values come from Collection.toContentValues, so the columns are the ones the app itself
        // writes for a collection.
        return ContentProviderOperation.newInsert(Provider.URI_COLLECTION)
                .withValues(new Collection.Builder(name).setGuid(guid).setParentGuid(parent).build().toContentValues())
                .build();
    }

    private static ContentProviderOperation document(String guid, String parent, String name) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        // parent_guid is first put as null and overwritten only when a parent is given, so a
        // top-level document stores an explicit null parent.
        values.putNull("parent_guid");
        if (parent != null) values.put("parent_guid", parent);
        values.put("name", name);
        values.put("type", "content");
        values.put("mime", "application/pdf");
        values.put("transcode_state", 0);
        return ContentProviderOperation.newInsert(Provider.URI_DOCUMENTS).withValues(values).build();
    }

    private static ContentProviderOperation tag(String guid, String text) {
        return ContentProviderOperation.newInsert(Provider.URI_TAG)
                .withValue("content_guid", guid).withValue("text", text).withValue("type", "TEXT").build();
    }

    /**
     * Empty args become null selection arguments; each row is rendered as
     * name:collection_items/document_items, for example Maths:1/2.
     */
    private List<String> names(String selection, String... args) {
        Cursor c = resolver.query(Provider.URI_CONTENT, new ContentListFields().getProjection(), selection,
                args.length == 0 ? null : args, null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow("name")) + ":" + c.getInt(c.getColumnIndexOrThrow("collection_items"))
                    + "/" + c.getInt(c.getColumnIndexOrThrow("document_items")));
        }
        c.close();
        return names;
    }

    private void batch(ContentProviderOperation... operations) throws Exception {
        // applyBatch takes an ArrayList, hence the copy of the varargs list.
        resolver.applyBatch(AUTHORITY, new ArrayList<>(Arrays.asList(operations)));
    }

    /** The content list: top level, a nested collection, counts, collections first, search by name. */
    @Test
    public void listsALevelWithCountsCollectionsFirstAndSearchesByName() throws Exception {
        // Rows are inserted out of display order (Zebra notes before Maths, the child collection
        // before its documents), so the expected lists show sorting rather than insertion order.
        batch(document("d2", null, "Zebra notes"), collection("a", null, "Maths"),
                collection("b", "a", "Algebra"), document("d1", "a", "Derivatives"), document("d3", "a", "Integrals"));

        // Maths counts one child collection (Algebra) and two documents (Derivatives, Integrals),
        // giving 1/2; Zebra notes holds nothing, so 0/0, and the collection comes first.
        assertEquals(Arrays.asList("Maths:1/2", "Zebra notes:0/0"),
                names("__comRenriLorBinderAndroidDataContractContent__ParentGuid__ IS NULL"));
        // Inside Maths the collection Algebra precedes the two documents.
        assertEquals(Arrays.asList("Algebra:0/0", "Derivatives:0/0", "Integrals:0/0"),
                names("__comRenriLorBinderAndroidDataContractContent__ParentGuid__ = ?", "a"));
        // The upper-case pattern DERIV still matches Derivatives, so the name search does not
        // depend on case.
        assertEquals(Arrays.asList("Derivatives:0/0"),
                names("__comRenriLorBinderAndroidDataContractContent__ParentGuid__ = ? AND "
                        + "__comRenriLorBinderAndroidDataContractContent__Name__ LIKE ?", "a", "%DERIV%"));
    }

    /** A document read back carries its tags, its key and its local state; its item uri has the viewer's type. */
    @Test
    public void documentsJoinTagsKeyAndLocalState() throws Exception {
        batch(document("d1", null, "Notes"), tag("d1", "week1"), tag("d1", "maths"));
        ContentValues key = new ContentValues();
        key.put("content_guid", "d1");
        key.put("key", "secret");
        // The key is stored in its own table and expected back as a column of the document row.
        resolver.insert(Provider.URI_DOCUMENT_KEYS, key);
        ContentValues state = new ContentValues();
        state.put("content_guid", "d1");
        state.put("local_document_state", "Waiting");
        resolver.insert(Provider.URI_LOCAL_DOCUMENT_STATES, state);
        state.put("local_document_state", "NoQuota");
        // A second state for the same document; the query must return NoQuota in a single row, so
        // the later state takes the place of the earlier one rather than adding a row.
        resolver.insert(Provider.URI_LOCAL_DOCUMENT_STATES, state);

        // The item Uri is the documents Uri with the guid appended as the last path segment.
        Uri item = Provider.URI_DOCUMENTS.buildUpon().appendPath("d1").build();
        Cursor c = resolver.query(item, new String[] { "tags", "key", "local_document_state" }, null, null, null);
        assertTrue(c.moveToFirst());
        // Both tags come back in one column, joined by a comma in insertion order.
        assertEquals("week1,maths", c.getString(0));
        assertEquals("secret", c.getString(1));
        assertEquals("NoQuota", c.getString(2));
        assertEquals(1, c.getCount());
        c.close();
        assertEquals("vnd.android.cursor.item/com.d2l.binder.document", resolver.getType(item));
    }

    /**
     * A sync sends a document again: it replaces the row and its tags. Clearing collections leaves
     * documents alone, and loaders of the content list hear of each change.
     */
    @Test
    public void resentDocumentReplacesItsRowAndTypedUrisKeepToTheirType() throws Exception {
        final List<Uri> changes = new ArrayList<>();
        // Passing true for descendants means a notice on any Uri under URI_CONTENT is recorded.
        resolver.registerContentObserver(Provider.URI_CONTENT, true, new ContentObserver(null) {
            @Override public void onChange(boolean selfChange, Uri uri) { changes.add(uri); }
        });
        batch(collection("a", null, "Maths"), document("d1", "a", "Old"), tag("d1", "old"));
        // The second batch resends d1 with a new name and a new tag, as a sync would.
        batch(document("d1", "a", "New"), tag("d1", "new"));
        assertFalse(changes.isEmpty());

        // A single row named New shows the resent document replaced the old row instead of adding
        // one.
        assertEquals(Arrays.asList("New:0/0"), names("__comRenriLorBinderAndroidDataContractContent__Guid__ = ?", "d1"));
        Cursor c = resolver.query(Provider.URI_DOCUMENTS, new String[] { "tags" }, "guid = ?", new String[] { "d1" }, null);
        c.moveToFirst();
        // Only new remains, so the old tag went with the replaced row.
        assertEquals("new", c.getString(0));
        c.close();

        // Selection 1 matches every row, and the count of 1 shows only collection a was deleted;
        // the next list shows document d1 still there.
        assertEquals(1, resolver.delete(Provider.URI_COLLECTION, "1", null));
        assertEquals(Arrays.asList("New:0/0"), names(null));
    }

    /** A batch that fails part way leaves nothing of it behind. */
    @Test
    public void failedBatchIsRolledBack() throws Exception {
        try {
            // The second insert has no guid and fails, which makes applyBatch throw.
            batch(collection("a", null, "Maths"),
                    ContentProviderOperation.newInsert(Provider.URI_COLLECTION).withValue("name", "no guid").build());
            fail();
        } catch (Exception expected) {
        }
        // Collection a from the first operation is gone too, so the batch was applied as a whole
        // or not at all.
        assertEquals(0, names(null).size());
    }
}
