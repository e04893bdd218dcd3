/*
 * Holds the column names, selection markers and cursor field readers for the app's content
 * provider tables, plus enums that turn stored values into typed states. Each nested class groups
 * the column names of one table. Content adds factory methods that each return a new Field keyed
 * by column name, which a FieldSet binds to a cursor before get is called. Type, TranscodeState
 * and LocalDocumentState map stored strings or ints to enum constants and yield null for unmatched
 * values. documentState combines two of these fields into a DocumentState for display.
 */
package com.renrilor.binder.android.data;

import android.content.Context;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.field.AbstractField;
import com.renrilor.binder.android.data.field.BooleanField;
import com.renrilor.binder.android.data.field.ColourField;
import com.renrilor.binder.android.data.field.DateField;
import com.renrilor.binder.android.data.field.Field;
import com.renrilor.binder.android.data.field.IntegerField;
import com.renrilor.binder.android.data.field.LongField;
import com.renrilor.binder.android.data.field.StringField;

import java.util.Date;

public class Contract {

    /**
     * These strings are the values stored in the content type column; Content.Type.fromApiValue
     * maps them to enum constants.
     */
    public static final String
            CONTENT_TYPE_DOCUMENT = "content",
            CONTENT_TYPE_COLLECTION = "collection";

    public static class Annotation {
        public static final String
                _ID = "_id",
                GUID = "guid",
                TYPE = "type",
                CONTENT_GUID = "content_guid",
                CONTENT_VERSION = "content_version",
                PAGE = "page",
                CONTENTS = "contents",
                TEXT_TYPE = "text_type",
                TEXT_MARKUP = "text_markup",
                MIN_X = "min_x",
                MIN_Y = "min_y",
                MODIFICATION_COUNTER = "modification_counter",
                DELETED = "deleted",
                RED = "red",
                BLUE = "blue",
                GREEN = "green",
                ALPHA = "alpha",
                DATA = "annotation_data",
                HAS_ATTACHMENT = "has_attachment",
                DATE_ADDED = "date_added",
                DATE_UPDATED = "date_updated";

        /**
         * Only the constant names are shown; no stored-value mapping is defined here for these
         * annotation types.
         */
        public enum Type {
            FREEDRAW,
            NOTE,
            MARKUP_HIGHLIGHT,
            MARKUP_UNDERSCORE,
            MARKUP_STRIKETHROUGH;

        }
    }

    /**
     * Column names for the bookmarks table, which is keyed to content by guid and version.
     */
    public static class Bookmark {
        public static final String
                _ID = "_id",
                GUID = "guid",
                CONTENT_VERSION = "content_version",
                CONTENT_GUID = "content_guid",
                PAGE = "page",
                NAME = "name",
                DATE_ADDED = "date_added",
                DATE_UPDATED = "date_updated";
    }

    /**
     * Column names for the DRM table. Each row is linked to one content item by CONTENT_GUID.
     */
    public static class Drm {
        public static final String
            CONTENT_GUID = "content_guid",
            ENCRYPTED = "encrypted",
            IMAGE_COPY = "image_copy",
            TEXT_COPY = "text_copy",
            PRINTABLE = "printable",
            EXPIRY = "expiry",
            ANNOTATE = "annotate",
            CHANGE_NAME = "change_name",
            CHANGE_DESC = "change_description",
            EXPORTABLE = "exportable",
            IMAGE_COPY_WATERMARK = "image_copy_watermark",
            TEXT_COPY_WATERMARK = "text_copy_watermark",
            PRINT_WATERMARK = "print_watermark",
            TTS = "text_to_speech";
    }

    /**
     * Column names for the tags table. Each row links a piece of tag text to a content item by
     * CONTENT_GUID.
     */
    public static class Tag {
        public static final String
                TYPE = "type",
                CONTENT_GUID = "content_guid",
                TEXT = "text";
    }

    /**
     * Columns read through Provider.URI_CONTENT, where rows for both collections and documents
     * come back together and TYPE tells them apart.
     */
    public static class Content {
        public static final String
                ID = "_id",
                GUID = "guid",
                PARENT_GUID = "parent_guid",
                VERSION = "version",
                TYPE = "type",
                NAME = "name",
                DESCRIPTION = "description",
                FORMAT = "format",
                COLOUR = "colour",
                MIME = "mime",
                MODIFIED = "modified",
                DELETED = "deleted",
                TAGS = "tags",
                DOCUMENT_ITEMS = "document_items",
                COLLECTION_ITEMS = "collection_items",
                LOCAL_DOCUMENT_STATE = "local_document_state",
                TRANSCODE_STATE = "transcode_state",
                XOD_TRANSCODE_STATE = "xod_transcode_state";

        /**
         * These markers stand in for column names inside selection text sent to
         * Provider.URI_CONTENT, as ContentDeleter does with the guid and parent guid markers. They
         * differ from every column name above.
         */
        public static final String
                SELECTION_ID = "__comRenriLorBinderAndroidDataContractContent__Id__",
                SELECTION_GUID = "__comRenriLorBinderAndroidDataContractContent__Guid__",
                SELECTION_PARENT_GUID = "__comRenriLorBinderAndroidDataContractContent__ParentGuid__",
                SELECTION_NAME = "__comRenriLorBinderAndroidDataContractContent__Name__",
                SELECTION_DESCRIPTION = "__comRenriLorBinderAndroidDataContractContent__Description__",
                SELECTION_TYPE = "__comRenriLorBinderAndroidDataContractContent__Type__",
                SELECTION_COLOUR = "__comRenriLorBinderAndroidDataContractContent__Colour__",
                SELECTION_MODIFIED = "__comRenriLorBinderAndroidDataContractContent__Modified__",
                SELECTION_DELETED = "__comRenriLorBinderAndroidDataContractContent__Deleted__",
                SELECTION_MIME = "__comRenriLorBinderAndroidDataContractContent__Mime__";

        /**
         * Each factory returns a new Field on every call, so separate FieldSets never share one
         * instance or its cursor binding.
         */
        public static Field<Long> id() {
            return new LongField(ID);
        }

        public static Field<String> guid() {
            return new StringField(GUID);
        }

        public static Field<String> parentGuid() {
            return new StringField(PARENT_GUID);
        }

        public static Field<String> name() {
            return new StringField(NAME);
        }

        public static Field<String> description() {
            return new StringField(DESCRIPTION);
        }

        public static Field<String> format() {
            return new StringField(FORMAT);
        }

        /**
         * Reads the stored string and maps it through Type.fromApiValue, so an unrecognised value
         * yields null.
         */
        public static Field<Type> type() {
            return new Field<Type>(TYPE) {
                @Override
                public Type get() {
                    return Type.fromApiValue(getCursor().getString(getColumnIndex()));
                }
            };
        }

        public static ColourField colour() {
            return new ColourField(COLOUR, R.color.collection_default);
        }

        public static Field<Date> modified() {
            return new DateField(MODIFIED);
        }

        public static Field<Boolean> deleted() {
            return new BooleanField(DELETED);
        }

        public static Field<Integer> collectionItems() {
            return new IntegerField(COLLECTION_ITEMS);
        }

        public static Field<Integer> documentItems() {
            return new IntegerField(DOCUMENT_ITEMS);
        }

        /**
         * Splits the stored text on commas, so "a,b" gives ["a","b"] and an empty string gives
         * [""]. The column value must not be null, because split is called on it directly.
         */
        public static Field<String[]> tags() {
            return new Field<String[]>(TAGS) {
                @Override
                public String[] get() {
                    return getCursor().getString(getColumnIndex()).split(",");
                }
            };
        }

        public static Field<String> mime() {
            return new StringField(MIME);
        }

        public static Field<String> version() {
            return new StringField(VERSION);
        }

        /**
         * apiName is the stored type string, and quantityStringId is the plurals resource used to
         * label counts of this type.
         */
        public enum Type {
            Collection(CONTENT_TYPE_COLLECTION, R.plurals.collection),
            Document(CONTENT_TYPE_DOCUMENT, R.plurals.document);

            public final String apiName;
            public final int quantityStringId;

            private Type(String apiName, int quantityStringId) {
                this.apiName = apiName;
                this.quantityStringId = quantityStringId;
            }

            /**
             * Scans the constants for one whose apiName equals the value: "collection" gives
             * Collection. Because equals is called on the constant, a null value returns null
             * rather than throwing.
             */
            public static Type fromApiValue(String value) {
                for (Type type : values()) {
                    if (type.apiName.equals(value)) {
                        return type;
                    }
                }

                return null;
            }

            /**
             * The count picks the plural form, so 1 and 3 can yield different wording.
             */
            public String quantityString(Context context, int count) {
                return context.getResources().getQuantityString(quantityStringId, count);
            }
        }

        /**
         * Stored as ints: 2 is not started, 1 is transcoding, 0 is success and -1 is failed.
         */
        public enum TranscodeState {
            NotStarted(2),
            Transcoding(1),
            Success(0),
            Failed(-1);

            public final int apiValue;

            TranscodeState(int apiValue) {
                this.apiValue = apiValue;
            }

            /**
             * Any int without a matching constant, such as 5, returns null.
             */
            public static TranscodeState fromApiValue(int value) {
                for (TranscodeState state : values()) {
                    if (state.apiValue == value) {
                        return state;
                    }
                }

                return null;
            }
        }

        public static Field<TranscodeState> transcodeState() {
            return new TranscodeStateField(TRANSCODE_STATE);
        }

        public static Field<TranscodeState> xodTranscodeState() {
            return new TranscodeStateField(XOD_TRANSCODE_STATE);
        }

        /**
         * Shared by the transcode and XOD transcode columns; it reads the int and maps it through
         * TranscodeState.fromApiValue.
         */
        private static class TranscodeStateField extends Field<TranscodeState> {
            public TranscodeStateField(String name) {
                super(name);
            }

            @Override
            public TranscodeState get() {
                return TranscodeState.fromApiValue(getCursor().getInt(getColumnIndex()));
            }
        }

        /**
         * Stored by constant name. Each constant maps to the DocumentState shown for it, and
         * ServerError maps to Failed.
         */
        public enum LocalDocumentState {
            Waiting(DocumentState.Waiting),
            NoConnection(DocumentState.NoConnection),
            NoQuota(DocumentState.NoQuota),
            ServerError(DocumentState.Failed);

            public final DocumentState documentState;

            private LocalDocumentState(DocumentState documentState) {
                this.documentState = documentState;
            }
        }

        /**
         * valueOf throws on an unknown name and on a null column value; both cases are caught here
         * and yield null.
         */
        public static Field<LocalDocumentState> localDocumentState() {
            return new Field<LocalDocumentState>(LOCAL_DOCUMENT_STATE) {
                @Override
                public LocalDocumentState get() {
                    try {
                        return LocalDocumentState.valueOf(getCursor().getString(getColumnIndex()));
                    } catch (Exception e) {
                        return null;
                    }
                }
            };
        }

        /**
         * Has no column of its own: every get reads the two given fields, so those fields must
         * already be bound to the same cursor row.
         */
        public static AbstractField<DocumentState> documentState(
                final Field<TranscodeState> transcodeStateField, final Field<LocalDocumentState> localDocumentStateField
        ) {

            return new AbstractField<DocumentState>() {
                @Override
                public DocumentState get() {
                    TranscodeState transcodeState = transcodeStateField.get();
                    LocalDocumentState localDocumentState = localDocumentStateField.get();

                    // Logs both inputs on every read, writing null for a missing state.
                    AppLog.i("DocumentState", "TranscodeState:" + (transcodeState != null ? transcodeState.name() : null) + ", LocalState:" + (localDocumentState != null ? localDocumentState.name() : null));
                    // A null transcode state counts as NotStarted. While not started or
                    // transcoding, the local state decides, and with no local state the result is
                    // Preparing. Traces: Transcoding with NoQuota gives NoQuota; Success gives
                    // Ready whatever the local state is; Failed gives Failed.
                    switch (transcodeState != null ? transcodeState : TranscodeState.NotStarted) {
                        default:
                        case NotStarted:
                        case Transcoding:
                            if (localDocumentState != null) {
                                return localDocumentState.documentState;
                            } else {
                                return DocumentState.Preparing;
                            }
                        case Failed:
                            return DocumentState.Failed;
                        case Success:
                            return DocumentState.Ready;
                    }
                }
            };
        }

        /**
         * isError is true only for NoConnection, NoQuota and Failed. Each constant carries a short
         * label resource and a longer crouton message resource.
         */
        public enum DocumentState {
            Waiting(false, R.string.document_state_waiting, R.string.document_state_waiting_crouton),
            Preparing(false, R.string.document_state_preparing, R.string.document_state_preparing_crouton),
            Ready(false, R.string.document_state_ready, R.string.document_state_ready_crouton),
            NoConnection(true, R.string.document_state_no_connection, R.string.document_state_no_connection_crouton),
            NoQuota(true, R.string.document_state_no_quota, R.string.document_state_no_quota_crouton),
            Failed(true, R.string.document_state_failed, R.string.document_state_failed_crouton);

            public final boolean isError;
            public final int shortTextResId, croutonTextResId;

            private DocumentState(boolean isError, int shortTextResId, int croutonTextResId) {
                this.isError = isError;
                this.shortTextResId = shortTextResId;
                this.croutonTextResId = croutonTextResId;
            }
        }

    }

    /**
     * Inherits all of Content's column names, markers and field factories and adds none.
     */
    public static class Collection extends Content {}

    /**
     * Columns of the documents table. ContentDeleter selects on GUID and clears PARENT_GUID here.
     */
    public static class Document {
        public static final String
                ID = "_id",
                GUID = "guid",
                NAME = "name",
                DESCRIPTION = "description",
                VERSION = "version",
                TYPE = "type",
                FORMAT = "format",
                MIME = "mime",
                COLOUR = "colour",
                MODIFIED = "modified",
                DELETED = "deleted",
                TAGS = "tags",
                LOCAL_DOCUMENT_STATE = "local_document_state",
                TRANSCODE_STATE = "transcode_state",
                XOD_TRANSCODE_STATE = "xod_transcode_state",
                PARENT_GUID = "parent_guid",
                SIZE = "size",
                ARCHIVED = "archived",
                FAVORITE = "favorite",
                DATE_ADDED = "date_added",
                EXPIRY = "expiry",
                AUTHOR = "author",
                LANGUAGE = "language",
                PUBLICATION_DATE = "publication_date",
                EDITION = "edition",
                ISBN10 = "isbn10",
                ISBN13 = "isbn13",
                READ = "read",
                NEW = "new",
                SOURCE_CONTENT_ID = "source_content_id",
                SOURCE_CONTENT_VERSION = "source_content_version",
                PAGE_INDEX = "page_index",
                PAGE_TIMESTAMP = "page_timestamp",
                PRESCRIBER_ID = "prescriber_id",
                KEY = "key",
                TRANSCODE_SIZE = "transcode_size",
                XOD_TRANSCODE_SIZE = "xod_transcode_size",
                PUBLISHER = "publisher",
                EXPORTABLE = "exportable",
                PRINTABLE = "printable",
                FILE_STATUS = "file_status",
                MD5 = "md5";

        /**
         * Reads the same "format" column name as Content.format, for cursors over the documents
         * table.
         */
        public static Field<String> format() {
            return new StringField(FORMAT);
        }
    }

    public static class DocumentKey {
        public static final String
                CONTENT_GUID = "content_guid",
                KEY = "key";
    }

    /**
     * Inside Contract.Content, the simple name LocalDocumentState refers to the nested enum, not
     * to this class of column names.
     */
    public static class LocalDocumentState {
        public static final String
                CONTENT_GUID = "content_guid",
                LOCAL_DOCUMENT_STATE = "local_document_state";
    }
}
