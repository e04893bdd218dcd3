package com.renrilor.binder.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.field.ColourField;
import com.renrilor.binder.android.data.field.Field;
import com.renrilor.binder.android.importing.MimesManager;
import com.renrilor.binder.android.util.StringUtils;

/**
 * Makes and fills the rows of a list of collections and documents. The fields read whichever row
 * their cursor is on, so the adapter moves the cursor before each call.
 *
 * A collection row shows its symbol on its colour, its name and how many collections and
 * documents it holds. A document row shows the icon of its kind, its name and a state line that
 * subclasses supply.
 */
public abstract class ContentViewBinder {

    /** The two kinds of row; adapters use the ordinal as their item view type. */
    public enum ViewType {
        Collection,
        Document
    }

    protected final Context mContext;
    protected final Resources mResources;
    protected final Field<String> mName;
    protected final Field<Contract.Content.Type> mType;
    protected final Field<Integer> mDocumentCount;
    protected final Field<Integer> mCollectionCount;
    protected final ColourField mColour;
    protected final Field<String> mMime;
    protected final Field<String> mFormat;
    private final LayoutInflater mInflater;

    public ContentViewBinder(
            Context context,
            Field<String> name,
            Field<Contract.Content.Type> type,
            Field<Integer> documentCount,
            Field<Integer> collectionCount,
            ColourField colour,
            Field<String> mime,
            Field<String> format) {
        mContext = context;
        mResources = context.getResources();
        mInflater = LayoutInflater.from(context);
        mName = name;
        mType = type;
        mDocumentCount = documentCount;
        mCollectionCount = collectionCount;
        mColour = colour;
        mMime = mime;
        mFormat = format;
    }

    /** The kind of the current row. */
    public ViewType getItemViewTypeEnum() {
        return mType.get() == Contract.Content.Type.Collection ? ViewType.Collection : ViewType.Document;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final int layout = getItemViewTypeEnum() == ViewType.Collection
                ? R.layout.adapter_content_list_row_collection
                : R.layout.adapter_content_list_row_document;
        View view = mInflater.inflate(layout, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String name = mName.get();
        holder.name.setText(name);

        if (getItemViewTypeEnum() == ViewType.Collection) {
            holder.symbol.setText(TextUtils.isEmpty(name) ? "" : StringUtils.getHeaderSymbol(name));
            holder.symbol.setBackgroundColor(mColour.getColour(context));
            holder.detail.setText(getCollectionItemsText());
            holder.detail.setVisibility(View.VISIBLE);
            holder.name.setTextColor(getCollectionTextColor());
        } else {
            holder.thumbnail.setImageResource(getThumbnailResId());
            CharSequence state = getDocumentStateText();
            holder.detail.setText(state);
            holder.detail.setVisibility(state == null ? View.GONE : View.VISIBLE);
            holder.name.setTextColor(getDocumentTextColor());
            view.setBackgroundColor(getDocumentBackgroundColor());
        }
    }

    /** The icon of the current document's kind. */
    protected int getThumbnailResId() {
        return MimesManager.getCategory(mMime.get(), mFormat.get()).getLargeIconId();
    }

    /** The state line of the current document, or null for none. */
    protected abstract CharSequence getDocumentStateText();

    protected int getDocumentBackgroundColor() {
        return mResources.getColor(R.color.content_list_document_background);
    }

    protected int getDocumentTextColor() {
        return mResources.getColor(R.color.content_list_document_name);
    }

    protected int getCollectionTextColor() {
        return mResources.getColor(R.color.content_list_document_name);
    }

    /** For example "2 collections · 1 document". */
    protected CharSequence getCollectionItemsText() {
        int collections = mCollectionCount.get();
        int documents = mDocumentCount.get();
        return mResources.getQuantityString(R.plurals.collection_items, collections, collections)
                + " · " + mResources.getQuantityString(R.plurals.document_items, documents, documents);
    }

    private static class ViewHolder {
        final TextView name;
        final TextView detail;
        final TextView symbol;
        final ImageView thumbnail;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.content_row_name);
            detail = (TextView) view.findViewById(R.id.content_row_detail);
            symbol = (TextView) view.findViewById(R.id.content_row_symbol);
            thumbnail = (ImageView) view.findViewById(R.id.content_row_thumbnail);
        }
    }
}
