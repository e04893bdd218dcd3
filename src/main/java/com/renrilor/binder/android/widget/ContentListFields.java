/*
 * Groups the typed column fields of a content-list row into one FieldSet. The adapter and the view
 * binder read the same instances. Most fields map to a column, and setFields registers those
 * twelve. documentState is computed from transcodeState and localDocumentState rather than listed
 * itself. Each read returns the value in the current row of whatever cursor was last given through
 * setCursor.
 */
package com.renrilor.binder.android.widget;

import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.field.AbstractField;
import com.renrilor.binder.android.data.field.ColourField;
import com.renrilor.binder.android.data.field.Field;
import com.renrilor.binder.android.data.field.FieldSet;

public class ContentListFields extends FieldSet {
    /**
     * Public final instances, so ContentAdapter and ContentListViewBinder can share them and
     * always see the same row.
     */
    public final Field<Long> id = Contract.Content.id();
    public final Field<String> guid = Contract.Content.guid();
    public final Field<String> parentGuid = Contract.Content.parentGuid();
    public final Field<String> name = Contract.Content.name();
    public final Field<Contract.Content.Type> type = Contract.Content.type();
    public final Field<Integer> documentCount = Contract.Content.documentItems();
    public final Field<Integer> collectionCount = Contract.Content.collectionItems();
    public final Field<String> mime = Contract.Content.mime();
    public final Field<String> format = Contract.Document.format();
    public final ColourField colour = Contract.Content.colour();
    public final Field<Contract.Content.TranscodeState> transcodeState = Contract.Content.transcodeState();
    public final Field<Contract.Content.LocalDocumentState> localDocumentState = Contract.Content.localDocumentState();
    /**
     * Derived from the two state fields declared just above, which must be initialised before it
     * in declaration order. It is not passed to setFields below, while both of its sources are.
     */
    public final AbstractField<Contract.Content.DocumentState> documentState = Contract.Content.documentState(transcodeState, localDocumentState);

    public ContentListFields() {

        // Registers the twelve column-backed fields; documentState is left out.
        setFields(
                id,
                guid,
                parentGuid,
                name,
                type,
                documentCount,
                collectionCount,
                mime,
                format,
                colour,
                transcodeState,
                localDocumentState
        );
    }
}
