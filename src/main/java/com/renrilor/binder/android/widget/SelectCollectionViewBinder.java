/*
 * Adjusts the shared row rendering for picking a target collection. Document rows get the picker's
 * own text colour. Because getDocumentStateText returns null, the base bindView hides their detail
 * line. A collection row is drawn in the disabled colour when its guid is in the given set.
 */
package com.renrilor.binder.android.widget;

import android.content.Context;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.field.ColourField;
import com.renrilor.binder.android.data.field.Field;

import java.util.Set;

/**
 * Rows of the collection picker. Only collections can be picked: documents and the collections
 * being moved (which may not go into themselves) are shown greyed, and documents show no state.
 */
public class SelectCollectionViewBinder extends ContentViewBinder {

    private final Field<String> mGuid;
    /**
     * Guids compared with the current row's guid. The set is read on every bind, so changes to it
     * show at the next bind.
     */
    private final Set<String> mAncestorGuidBlacklist;

    public SelectCollectionViewBinder(
            Context context,
            Field<String> name,
            Field<Contract.Content.Type> type,
            Field<Integer> documentCount,
            Field<Integer> collectionCount,
            ColourField colour,
            Field<String> mime,
            Field<String> format,
            Field<String> guid,
            Set<String> ancestorGuidBlacklist) {
        super(context, name, type, documentCount, collectionCount, colour, mime, format);
        mGuid = guid;
        mAncestorGuidBlacklist = ancestorGuidBlacklist;
    }

    @Override
    protected CharSequence getDocumentStateText() {
        return null;
    }

    @Override
    protected int getDocumentTextColor() {
        return mResources.getColor(R.color.select_collection_document_text);
    }

    @Override
    protected int getCollectionTextColor() {
        // mGuid reads whichever row the cursor is on, as the base fields do, so this is only
        // meaningful during bindView for that row.
        if (mAncestorGuidBlacklist.contains(mGuid.get())) {
            return mResources.getColor(R.color.select_collection_disabled);
        }
        return super.getCollectionTextColor();
    }
}
