/*
 * Extends ContentViewBinder for the content list by making row appearance depend on document
 * state. When the current row's state is an error, the thumbnail, background colour and name
 * colour switch to error resources. Otherwise they fall back to the base class. The state label
 * always comes from the state's short text resource. Each method reads the state for the row the
 * cursor is on, so callers must position the cursor first.
 */
package com.renrilor.binder.android.widget;

import android.content.Context;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.field.AbstractField;
import com.renrilor.binder.android.data.field.ColourField;
import com.renrilor.binder.android.data.field.Field;

public class ContentListViewBinder extends ContentViewBinder {

    /**
     * A derived field computed per row from the transcode and local states, rather than read from
     * one column.
     */
    private final AbstractField<Contract.Content.DocumentState> _documentState;

    public ContentListViewBinder(
            Context context,
            Field<String> name,
            Field<Contract.Content.Type> type,
            Field<Integer> documentCount,
            Field<Integer> collectionCount,
            ColourField colour,
            Field<String> mime,
            Field<String> format,
            AbstractField<Contract.Content.DocumentState> documentState) {
        // All other fields go to the base class unchanged; only the document state is kept here.
        super(context, name, type, documentCount, collectionCount, colour, mime, format);

        _documentState = documentState;
    }

    @Override
    protected int getThumbnailResId() {
        // Error states override the thumbnail; every other state uses the base choice.
        if (_documentState.get().isError) {
            return R.drawable.ic_document_error;
        }
        return super.getThumbnailResId();
    }

    @Override
    protected CharSequence getDocumentStateText() {
        // Unlike the other overrides, the label comes from the state in every case, not only for
        // errors.
        return mResources.getText(_documentState.get().shortTextResId);
    }

    @Override
    protected int getDocumentBackgroundColor() {
        if (_documentState.get().isError) {
            // Uses the Resources that the base class provides, looked up on each call.
            return mResources.getColor(R.color.content_list_error_background);
        }
        return super.getDocumentBackgroundColor();
    }

    @Override
    protected int getDocumentTextColor() {
        if (_documentState.get().isError) {
            return mResources.getColor(R.color.content_list_error_document_name);
        }
        return super.getDocumentTextColor();
    }
}
