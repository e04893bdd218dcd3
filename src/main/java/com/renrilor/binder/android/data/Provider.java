/*
 * Serves every table of the app's database through content uris. match turns a uri into a code and
 * tableOf picks the table, while withContentType and withContentTypeArgs narrow the shared content
 * table to collections, documents or one document by guid. Reads of content go through the view,
 * and every write goes to the underlying tables, with inserts replacing any row that has the same
 * unique key. Each successful write calls changed, which notifies the uris whose cursors can show
 * the change; inside applyBatch those notifications are held in a per-thread set and sent after
 * the transaction ends.
 */
package com.renrilor.binder.android.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.renrilor.binder.android.BuildConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's data: collections and documents (one content table, told apart by its type column),
 * their DRM and tags, annotations, bookmarks, document keys and local document states, in one
 * SQLite database named binder.db.
 *
 * Collections and documents are read through a view that adds the counts of a collection's items,
 * a document's tags (comma-joined), its key and its local document state. Selections may use the
 * tokens of {@link Contract.Content} (SELECTION_GUID, ...) in place of column names.
 */
public class Provider extends ContentProvider {

    /**
     * Every public uri below is a path under this base, and MATCHER registers the same paths under
     * the same authority, so a new uri needs both a constant and an addURI line.
     */
    private static final Uri BASE = Uri.parse("content://" + BuildConfig.PROVIDER_AUTHORITY);

    /** Collections and documents together. */
    public static final Uri URI_CONTENT = Uri.withAppendedPath(BASE, "content");
    /**
     * Matches COLLECTIONS, which is the content table narrowed to the collection type on every
     * read and write. On insert that type is filled in when the values lack one.
     */
    public static final Uri URI_COLLECTION = Uri.withAppendedPath(BASE, "collections");
    /** Documents; URI_DOCUMENTS/&lt;guid&gt; is one document. */
    public static final Uri URI_DOCUMENTS = Uri.withAppendedPath(BASE, "documents");
    public static final Uri URI_DRM = Uri.withAppendedPath(BASE, "drm");
    public static final Uri URI_TAG = Uri.withAppendedPath(BASE, "tags");
    public static final Uri URI_ANNOTATIONS = Uri.withAppendedPath(BASE, "annotations");
    public static final Uri URI_BOOKMARKS = Uri.withAppendedPath(BASE, "bookmarks");
    public static final Uri URI_DOCUMENT_KEYS = Uri.withAppendedPath(BASE, "document_keys");
    public static final Uri URI_LOCAL_DOCUMENT_STATES = Uri.withAppendedPath(BASE, "local_document_states");

    /** The item type of URI_DOCUMENTS/&lt;guid&gt;, as CollectionActivity sends it to the viewer. */
    public static final String TYPE_DOCUMENT_ITEM = "vnd.android.cursor.item/com.d2l.binder.document";

    private static final String DATABASE_NAME = "binder.db";
    /**
     * onUpgrade drops every table and the view and then builds them again, so raising this number
     * discards all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CONTENT = "content";
    private static final String TABLE_DRM = "drm";
    private static final String TABLE_TAG = "tag";
    private static final String TABLE_ANNOTATIONS = "annotations";
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String TABLE_DOCUMENT_KEYS = "document_keys";
    private static final String TABLE_LOCAL_DOCUMENT_STATES = "local_document_states";
    /**
     * Used only for reads. Inserts, updates and deletes of content go to TABLE_CONTENT, because
     * tableOf never returns the view.
     */
    private static final String VIEW_CONTENT = "content_view";

    /**
     * Applied only to content reads that come without a sort order: rows are sorted by type, then
     * by name ignoring case.
     */
    private static final String DEFAULT_CONTENT_ORDER = Contract.Content.TYPE + ", " + Contract.Content.NAME + " COLLATE NOCASE";

    private static final int CONTENT = 1;
    private static final int COLLECTIONS = 2;
    private static final int DOCUMENTS = 3;
    private static final int DOCUMENT = 4;
    private static final int DRM = 5;
    private static final int TAGS = 6;
    private static final int ANNOTATIONS = 7;
    private static final int BOOKMARKS = 8;
    private static final int DOCUMENT_KEYS = 9;
    private static final int LOCAL_DOCUMENT_STATES = 10;

    /**
     * A uri with no registered pattern gets NO_MATCH, which match turns into an
     * IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "content", CONTENT);
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "collections", COLLECTIONS);
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "documents", DOCUMENTS);
        // The * matches exactly one segment of any text. So documents/abc is DOCUMENT with guid
        // abc, while documents/abc/def matches nothing.
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "documents/*", DOCUMENT);
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "drm", DRM);
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "tags", TAGS);
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "annotations", ANNOTATIONS);
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "bookmarks", BOOKMARKS);
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "document_keys", DOCUMENT_KEYS);
        MATCHER.addURI(BuildConfig.PROVIDER_AUTHORITY, "local_document_states", LOCAL_DOCUMENT_STATES);
    }

    /** The selection tokens of Contract.Content and the columns they stand for. */
    private static final String[][] SELECTION_TOKENS = {
            { Contract.Content.SELECTION_ID, Contract.Content.ID },
            { Contract.Content.SELECTION_GUID, Contract.Content.GUID },
            { Contract.Content.SELECTION_PARENT_GUID, Contract.Content.PARENT_GUID },
            { Contract.Content.SELECTION_NAME, Contract.Content.NAME },
            { Contract.Content.SELECTION_DESCRIPTION, Contract.Content.DESCRIPTION },
            { Contract.Content.SELECTION_TYPE, Contract.Content.TYPE },
            { Contract.Content.SELECTION_COLOUR, Contract.Content.COLOUR },
            { Contract.Content.SELECTION_MODIFIED, Contract.Content.MODIFIED },
            { Contract.Content.SELECTION_DELETED, Contract.Content.DELETED },
            { Contract.Content.SELECTION_MIME, Contract.Content.MIME },
    };

    /** Uris to notify once the batch running on this thread has been committed. */
    private final ThreadLocal<Set<Uri>> mBatchChanges = new ThreadLocal<Set<Uri>>();

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the database file only at the first
        // getReadableDatabase or getWritableDatabase call, not here.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // match throws for unknown uris, so the default branch serves only registered ones and
        // names the type after the last segment; for example, URI_TAG gives a dir type ending in
        // .tags.
        switch (match(uri)) {
            case DOCUMENT:
                return TYPE_DOCUMENT_ITEM;
            case DOCUMENTS:
                return "vnd.android.cursor.dir/com.d2l.binder.document";
            case COLLECTIONS:
                return "vnd.android.cursor.dir/com.d2l.binder.collection";
            default:
                return "vnd.android.cursor.dir/com.d2l.binder." + uri.getLastPathSegment();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = match(uri);
        // Tokens are replaced before the type clause is appended, and the values for that clause
        // go after the caller's args, keeping them in the order of the ? marks. For
        // URI_DOCUMENTS/g1 a selection S becomes (S) AND (TYPE = ? AND GUID = ?), with args [the
        // caller's args, the document type, g1].
        selection = withContentType(match, uri, replaceTokens(selection));
        selectionArgs = withContentTypeArgs(match, uri, selectionArgs);
        String table = TABLE_CONTENT;
        switch (match) {
            case CONTENT:
            case COLLECTIONS:
            case DOCUMENTS:
            case DOCUMENT:
                // Content reads use the view so that the counts, tags, key and local state columns
                // can be projected, selected and sorted on.
                table = VIEW_CONTENT;
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DEFAULT_CONTENT_ORDER;
                }
                break;
            default:
                table = tableOf(match);
                break;
        }
        // The sort order also goes through replaceTokens, so tokens work in it just as they do in
        // the selection.
        Cursor cursor = mHelper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, replaceTokens(sortOrder));
        // A single document's cursor watches URI_DOCUMENTS, which changed notifies for every write
        // through a content uri. All other cursors watch the uri they were queried with.
        cursor.setNotificationUri(getContext().getContentResolver(), match == DOCUMENT ? URI_DOCUMENTS : uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = match(uri);
        // Works on a copy so that the type and guid put below do not change the caller's values.
        values = new ContentValues(values);
        // The type comes from the uri only when the values lack one, so an explicit type is kept
        // even when it differs from the uri. A CONTENT insert gets no type here and must carry its
        // own, because the column is NOT NULL.
        if (match == COLLECTIONS && !values.containsKey(Contract.Content.TYPE)) {
            values.put(Contract.Content.TYPE, Contract.CONTENT_TYPE_COLLECTION);
        } else if ((match == DOCUMENTS || match == DOCUMENT) && !values.containsKey(Contract.Content.TYPE)) {
            values.put(Contract.Content.TYPE, Contract.CONTENT_TYPE_DOCUMENT);
        }
        // The guid follows the same rule: inserting into documents/g1 without a guid stores g1,
        // while a guid already in the values is kept over the uri's.
        if (match == DOCUMENT && !values.containsKey(Contract.Content.GUID)) {
            values.put(Contract.Content.GUID, uri.getLastPathSegment());
        }
        // A row whose key (guid, or content_guid for the per-document tables) is already there is
        // replaced, so what a sync sends again overwrites what is stored.
        long id = mHelper.getWritableDatabase().insertWithOnConflict(tableOf(match), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // A negative id is insertWithOnConflict's failure value. In that case no uri is returned
        // and nothing is notified.
        if (id < 0) {
            return null;
        }
        changed(match);
        // Documents are named by guid in the DOCUMENT form rather than by row id. Any other insert
        // returns the given uri with the row id appended, for example bookmarks/12.
        if (match == DOCUMENTS || match == DOCUMENT) {
            return Uri.withAppendedPath(URI_DOCUMENTS, values.getAsString(Contract.Document.GUID));
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = match(uri);
        // Writes go to the base table and are narrowed the same way as a query, so an update
        // through URI_DOCUMENTS/g1 touches only the document row whose guid is g1.
        int count = mHelper.getWritableDatabase().update(tableOf(match), values,
                withContentType(match, uri, replaceTokens(selection)),
                withContentTypeArgs(match, uri, selectionArgs));
        // Readers are notified only when at least one row changed.
        if (count > 0) {
            changed(match);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = match(uri);
        // Deleting content rows fires content_delete, which removes their tag and drm rows within
        // the same statement.
        int count = mHelper.getWritableDatabase().delete(tableOf(match),
                withContentType(match, uri, replaceTokens(selection)),
                withContentTypeArgs(match, uri, selectionArgs));
        if (count > 0) {
            changed(match);
        }
        return count;
    }

    /**
     * Applies the operations in one transaction: all of them or none. Loaders are notified once,
     * after the commit.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A LinkedHashSet drops repeats and keeps the first-seen order. For example, a batch of 50
        // document inserts ends in one notification each for URI_CONTENT, URI_COLLECTION and
        // URI_DOCUMENTS.
        Set<Uri> changes = new LinkedHashSet<Uri>();
        // The set is per thread, so only the writes that super.applyBatch makes on this thread are
        // deferred; writes from other threads still notify at once.
        mBatchChanges.set(changes);
        db.beginTransaction();
        try {
            // super.applyBatch runs each operation through this provider's insert, update and
            // delete inside the open transaction. If any of them throws, setTransactionSuccessful
            // is skipped and endTransaction rolls everything back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            // The set is removed before the loop so that notifyChange sends to the resolver
            // instead of adding to the set being iterated. The collected uris go out whether the
            // batch committed or rolled back.
            mBatchChanges.remove();
            for (Uri uri : changes) {
                notifyChange(uri);
            }
        }
    }

    /**
     * Used by every entry point, so any unregistered uri fails with IllegalArgumentException
     * before a table is touched.
     */
    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    /**
     * The four content codes fall to the default and get the base table, never the view, which is
     * what lets writes through them reach the table.
     */
    private static String tableOf(int match) {
        switch (match) {
            case DRM:
                return TABLE_DRM;
            case TAGS:
                return TABLE_TAG;
            case ANNOTATIONS:
                return TABLE_ANNOTATIONS;
            case BOOKMARKS:
                return TABLE_BOOKMARKS;
            case DOCUMENT_KEYS:
                return TABLE_DOCUMENT_KEYS;
            case LOCAL_DOCUMENT_STATES:
                return TABLE_LOCAL_DOCUMENT_STATES;
            default:
                return TABLE_CONTENT;
        }
    }

    /** Narrows a selection to the collections, the documents or one document, as the uri asks. */
    private static String withContentType(int match, Uri uri, String selection) {
        // DatabaseUtils.concatenateWhere returns just the added clause when the selection is
        // empty; otherwise it wraps both parts in parentheses joined by AND.
        switch (match) {
            case COLLECTIONS:
            case DOCUMENTS:
                return DatabaseUtils.concatenateWhere(selection, Contract.Content.TYPE + " = ?");
            case DOCUMENT:
                return DatabaseUtils.concatenateWhere(selection,
                        Contract.Content.TYPE + " = ? AND " + Contract.Content.GUID + " = ?");
            default:
                return selection;
        }
    }

    /**
     * Must switch on the same cases as withContentType and append values in the same order as its
     * ? marks: the type first, then the uri's guid.
     */
    private static String[] withContentTypeArgs(int match, Uri uri, String[] selectionArgs) {
        switch (match) {
            case COLLECTIONS:
                return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { Contract.CONTENT_TYPE_COLLECTION });
            case DOCUMENTS:
                return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { Contract.CONTENT_TYPE_DOCUMENT });
            case DOCUMENT:
                return DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { Contract.CONTENT_TYPE_DOCUMENT, uri.getLastPathSegment() });
            default:
                return selectionArgs;
        }
    }

    /**
     * Each token is replaced everywhere it occurs in the text, string literals included, in the
     * order of the array. A null input stays null, so a missing selection or sort order passes
     * through unchanged.
     */
    private static String replaceTokens(String text) {
        if (text == null) {
            return null;
        }
        for (String[] token : SELECTION_TOKENS) {
            text = text.replace(token[0], token[1]);
        }
        return text;
    }

    /** Notifies the readers of what a change through this kind of uri shows up in. */
    private void changed(int match) {
        // Writes to content, tags, keys or local states notify all three content uris, because the
        // view shows counts, tags, the key and the state, and any of those cursors may show the
        // changed row.
        switch (match) {
            case CONTENT:
            case COLLECTIONS:
            case DOCUMENTS:
            case DOCUMENT:
            case TAGS:
            case LOCAL_DOCUMENT_STATES:
            case DOCUMENT_KEYS:
                notifyChange(URI_CONTENT);
                notifyChange(URI_COLLECTION);
                notifyChange(URI_DOCUMENTS);
                break;
        }
        // Writes to the separate tables also notify their own uri. DRM, annotations and bookmarks
        // are not part of the view, so they do not notify the content uris.
        switch (match) {
            case DRM:
                notifyChange(URI_DRM);
                break;
            case TAGS:
                notifyChange(URI_TAG);
                break;
            case ANNOTATIONS:
                notifyChange(URI_ANNOTATIONS);
                break;
            case BOOKMARKS:
                notifyChange(URI_BOOKMARKS);
                break;
            case DOCUMENT_KEYS:
                notifyChange(URI_DOCUMENT_KEYS);
                break;
            case LOCAL_DOCUMENT_STATES:
                notifyChange(URI_LOCAL_DOCUMENT_STATES);
                break;
        }
    }

    /**
     * Inside applyBatch on this thread the uri is only recorded; otherwise it is sent at once,
     * with the syncToNetwork flag false.
     */
    private void notifyChange(Uri uri) {
        Set<Uri> batch = mBatchChanges.get();
        if (batch != null) {
            batch.add(uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // SQLiteOpenHelper calls onUpgrade when the version stored in the file is lower than
            // the one passed here.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once, when the database has no schema yet, inside a transaction that
         * SQLiteOpenHelper opens.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // guid is the unique key that CONFLICT_REPLACE resolves on. Inserting an existing guid
            // deletes the old row and inserts a new one, which takes a fresh _id unless the values
            // set one.
            db.execSQL("CREATE TABLE " + TABLE_CONTENT + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "guid TEXT NOT NULL UNIQUE, "
                    + "parent_guid TEXT, "
                    + "type TEXT NOT NULL, "
                    + "name TEXT, "
                    + "description TEXT, "
                    + "colour TEXT, "
                    + "modified INTEGER DEFAULT 0, "
                    + "deleted INTEGER DEFAULT 0, "
                    + "version TEXT, "
                    + "format TEXT, "
                    + "mime TEXT, "
                    + "size INTEGER DEFAULT 0, "
                    + "transcode_state INTEGER, "
                    + "xod_transcode_state INTEGER, "
                    + "transcode_size INTEGER DEFAULT 0, "
                    + "xod_transcode_size INTEGER DEFAULT 0, "
                    + "archived INTEGER DEFAULT 0, "
                    + "favorite INTEGER DEFAULT 0, "
                    + "read INTEGER DEFAULT 0, "
                    + "new INTEGER DEFAULT 0, "
                    + "date_added INTEGER DEFAULT 0, "
                    + "expiry INTEGER DEFAULT 0, "
                    + "author TEXT, "
                    + "language TEXT, "
                    + "publication_date INTEGER DEFAULT 0, "
                    + "edition TEXT, "
                    + "isbn10 TEXT, "
                    + "isbn13 TEXT, "
                    + "publisher TEXT, "
                    + "source_content_id TEXT, "
                    + "source_content_version TEXT, "
                    + "page_index INTEGER DEFAULT 0, "
                    + "page_timestamp INTEGER DEFAULT 0, "
                    + "prescriber_id TEXT, "
                    + "exportable REAL, "
                    + "printable REAL, "
                    + "file_status TEXT, "
                    + "md5 TEXT)");

            // content_guid is unique, so each item has at most one drm row. Columns that a row
            // leaves out take the defaults below.
            db.execSQL("CREATE TABLE " + TABLE_DRM + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "content_guid TEXT NOT NULL UNIQUE, "
                    + "encrypted INTEGER DEFAULT 0, "
                    + "image_copy REAL DEFAULT 1, "
                    + "text_copy REAL DEFAULT 1, "
                    + "printable REAL DEFAULT 1, "
                    + "exportable REAL DEFAULT 1, "
                    + "expiry INTEGER DEFAULT 0, "
                    + "annotate INTEGER DEFAULT 1, "
                    + "change_name INTEGER DEFAULT 1, "
                    + "change_description INTEGER DEFAULT 1, "
                    + "image_copy_watermark INTEGER DEFAULT 0, "
                    + "text_copy_watermark INTEGER DEFAULT 0, "
                    + "print_watermark INTEGER DEFAULT 0, "
                    + "text_to_speech INTEGER DEFAULT 1)");

            // No unique key here, so each insert adds a row and an item can hold many tags,
            // duplicates included. The view joins their text with commas.
            db.execSQL("CREATE TABLE " + TABLE_TAG + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "content_guid TEXT NOT NULL, "
                    + "type TEXT, "
                    + "text TEXT)");

            // Annotations are keyed by their own guid. content_guid only links them to an item and
            // is not cleared by the content triggers.
            db.execSQL("CREATE TABLE " + TABLE_ANNOTATIONS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "guid TEXT NOT NULL UNIQUE, "
                    + "type TEXT, "
                    + "content_guid TEXT, "
                    + "content_version TEXT, "
                    + "page INTEGER, "
                    + "contents TEXT, "
                    + "text_type TEXT, "
                    + "text_markup TEXT, "
                    + "min_x REAL, "
                    + "min_y REAL, "
                    + "modification_counter INTEGER DEFAULT 0, "
                    + "deleted INTEGER DEFAULT 0, "
                    + "red REAL, "
                    + "blue REAL, "
                    + "green REAL, "
                    + "alpha REAL, "
                    + "annotation_data TEXT, "
                    + "has_attachment INTEGER DEFAULT 0, "
                    + "date_added INTEGER, "
                    + "date_updated INTEGER)");

            // Like annotations, bookmarks are keyed by their own guid and are kept when their
            // item's content row is replaced or deleted.
            db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "guid TEXT NOT NULL UNIQUE, "
                    + "content_version TEXT, "
                    + "content_guid TEXT, "
                    + "page INTEGER, "
                    + "name TEXT, "
                    + "date_added INTEGER, "
                    + "date_updated INTEGER)");

            // With content_guid as the primary key, each item has at most one key, and a repeated
            // insert replaces it.
            db.execSQL("CREATE TABLE " + TABLE_DOCUMENT_KEYS + " ("
                    + "content_guid TEXT PRIMARY KEY, "
                    + "key TEXT)");

            db.execSQL("CREATE TABLE " + TABLE_LOCAL_DOCUMENT_STATES + " ("
                    + "content_guid TEXT PRIMARY KEY, "
                    + "local_document_state TEXT)");

            // A document sent again by the server comes with its DRM and tags anew, and a deleted
            // one leaves none behind.
            db.execSQL("CREATE TRIGGER content_replace BEFORE INSERT ON " + TABLE_CONTENT + " BEGIN "
                    + "DELETE FROM " + TABLE_TAG + " WHERE content_guid = NEW.guid; "
                    + "DELETE FROM " + TABLE_DRM + " WHERE content_guid = NEW.guid; END");
            // content_replace above fires before every insert into content, not only a replacing
            // one, so a guid's tag and drm rows must be written after its content row or they are
            // deleted. content_delete removes them when the row itself goes. Neither trigger
            // touches annotations, bookmarks, keys or states.
            db.execSQL("CREATE TRIGGER content_delete AFTER DELETE ON " + TABLE_CONTENT + " BEGIN "
                    + "DELETE FROM " + TABLE_TAG + " WHERE content_guid = OLD.guid; "
                    + "DELETE FROM " + TABLE_DRM + " WHERE content_guid = OLD.guid; END");

            // The counts cover only direct children, including rows flagged deleted; a collection
            // holding two documents and one collection shows document_items 2 and collection_items
            // 1. tags is '' when there are none, and key and local_document_state are null when
            // their tables hold no row for the guid.
            db.execSQL("CREATE VIEW " + VIEW_CONTENT + " AS SELECT c.*, "
                    + "(SELECT COUNT(*) FROM " + TABLE_CONTENT + " d WHERE d.parent_guid = c.guid AND d.type = '"
                    + Contract.CONTENT_TYPE_DOCUMENT + "') AS document_items, "
                    + "(SELECT COUNT(*) FROM " + TABLE_CONTENT + " d WHERE d.parent_guid = c.guid AND d.type = '"
                    + Contract.CONTENT_TYPE_COLLECTION + "') AS collection_items, "
                    + "IFNULL((SELECT group_concat(t.text) FROM " + TABLE_TAG + " t WHERE t.content_guid = c.guid), '') AS tags, "
                    + "k.key AS key, "
                    + "s.local_document_state AS local_document_state "
                    + "FROM " + TABLE_CONTENT + " c "
                    + "LEFT OUTER JOIN " + TABLE_DOCUMENT_KEYS + " k ON k.content_guid = c.guid "
                    + "LEFT OUTER JOIN " + TABLE_LOCAL_DOCUMENT_STATES + " s ON s.content_guid = c.guid");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The view is dropped first because it reads the tables. Dropping each table also
            // drops its triggers, and onCreate then builds the schema again from nothing.
            db.execSQL("DROP VIEW IF EXISTS " + VIEW_CONTENT);
            for (String table : new String[] { TABLE_CONTENT, TABLE_DRM, TABLE_TAG, TABLE_ANNOTATIONS,
                    TABLE_BOOKMARKS, TABLE_DOCUMENT_KEYS, TABLE_LOCAL_DOCUMENT_STATES }) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}
