/*
 * Lists collections and documents from a cursor, with sticky headers that separate the two kinds.
 * Row values are read through the shared ContentListFields, which swapCursor points at the current
 * cursor. Because every field reads the row the cursor is on, each lookup first moves the cursor
 * with moveToPosition. View creation and binding are handed to a ContentListViewBinder built from
 * the same field objects. A click posts OnViewCollection or OnViewDocument on the bus.
 */
package com.renrilor.binder.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.event.OnViewCollection;
import com.renrilor.binder.android.event.OnViewDocument;
import com.renrilor.binder.android.util.ThreadAwareBus;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContentAdapter extends CursorAdapter implements StickyListHeadersAdapter, AdapterView.OnItemClickListener
{
    /**
     * The header id is the ordinal: 0 for collections and 1 for every other content type.
     */
    private enum HeaderType
    {
        Collection(R.string.content_list_header_collections),
        Document(R.string.content_list_header_documents);

        public final int stringResId;

        HeaderType(int stringResId)
        {
            this.stringResId = stringResId;
        }
    }

    private LayoutInflater mInflater;
    private ThreadAwareBus mBus;
    /**
     * Holds the same field objects as mFields, so it reads whichever row the cursor was last moved
     * to.
     */
    private final ContentListViewBinder mViewBinder;
    private ContentListFields mFields;

    public ContentAdapter(Context context, ThreadAwareBus bus, ContentListFields fields)
    {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
        mBus = bus;

        mFields = fields;
        mViewBinder = new ContentListViewBinder(context,
                mFields.name,
                mFields.type,
                mFields.documentCount,
                mFields.collectionCount,
                mFields.colour,
                mFields.mime,
                mFields.format,
                mFields.documentState);
    }

    /**
     * One view type per ViewType constant. getItemViewType returns an ordinal, which stays inside
     * this count.
     */
    @Override
    public int getViewTypeCount() {
        return ContentViewBinder.ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeEnum(position).ordinal();
    }

    /**
     * This has a side effect: it leaves the shared cursor on the given row.
     */
    private ContentViewBinder.ViewType getItemViewTypeEnum(int position) {
        getCursor().moveToPosition(position);
        return mViewBinder.getItemViewTypeEnum();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return mViewBinder.newView(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        mViewBinder.bindView(view, context, cursor);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id)
    {
        // The ListView position includes header views, so their count is subtracted. For example,
        // with one header view, position 3 maps to cursor row 2. The parent is cast to ListView.
        final int listPosition = position - ((ListView) parent).getHeaderViewsCount();
        getCursor().moveToPosition(listPosition);
        final String guid = mFields.guid.get();
        final Contract.Content.DocumentState documentState = mFields.documentState.get();
        // This moves to the same row again, so the guid and name read above still belong to the
        // clicked item.
        final ContentViewBinder.ViewType viewType = getItemViewTypeEnum(listPosition);

        switch (viewType)
        {
            case Collection:
                mBus.post(new OnViewCollection(guid, mFields.name.get()));
                break;
            case Document:
                mBus.post(new OnViewDocument(guid));
                break;
        }
    }
    
    @Override
    public Cursor swapCursor(final Cursor cursor)
    {
        // The fields are repointed before the superclass notifies the list, so binding and header
        // lookups read the new cursor.
        mFields.setCursor(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        // A new header is inflated each time, and convertView is not reused.
        final TextView textView = (TextView) mInflater.inflate(R.layout.adapter_content_list_row_header, parent, false);
        textView.setText(getHeaderType(position).stringResId);
        return textView;
    }

    private HeaderType getHeaderType(int position)
    {
        getCursor().moveToPosition(position);
        // Only the Collection content type gets the collections header; anything else is grouped
        // under documents.
        return mFields.type.get() == Contract.Content.Type.Collection ? HeaderType.Collection : HeaderType.Document;
    }

    @Override
    public long getHeaderId(int position)
    {
        return getHeaderType(position).ordinal();
    }
}
