/*
 * Stand-in for the PDF SDK: the rows of the document info list: a header for each section (its
 * icon and title), then a label and a value for each item. In editing mode the values of editable
 * items are edit fields that write what is typed back into the item.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class DocumentInfoAdapter extends BaseAdapter {

    @NonNull private final Context context;
    @NonNull private List<DocumentInfoSection> sections = new ArrayList<>();
    /** Each row: a DocumentInfoSection (its header) or a DocumentInfoItem. */
    @NonNull private final List<Object> rows = new ArrayList<>();
    public boolean inEditingMode;

    public DocumentInfoAdapter(@NonNull Context context) {
        this.context = context;
    }

    public void setItems(@NonNull List<DocumentInfoSection> sections) {
        this.sections = sections;
        refresh();
    }

    @NonNull
    public List<DocumentInfoSection> getItems() {
        return sections;
    }

    /** Back to showing the values, not editing them. */
    public void reset() {
        inEditingMode = false;
        refresh();
    }

    /** Shows the current sections and values again. */
    public void refresh() {
        rows.clear();
        for (DocumentInfoSection section : sections) {
            rows.add(section);
            rows.addAll(section.items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are few, and an edit field keeps its own watcher, so no view is reused.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        final Object row = rows.get(position);
        if (row instanceof DocumentInfoSection) {
            final DocumentInfoSection section = (DocumentInfoSection) row;
            final TextView header = new TextView(context);
            header.setText(section.title);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            header.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, section.icon), null, null, null);
            header.setCompoundDrawablePadding(padding);
            header.setPadding(padding, padding, padding, padding / 2);
            return header;
        }
        final DocumentInfoItem item = (DocumentInfoItem) row;
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        final TextView label = new TextView(context);
        label.setText(item.title);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        layout.addView(label);
        final TextView value;
        if (inEditingMode && item.editable) {
            value = new EditText(context);
            value.setText(item.value);
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    item.value = s.toString();
                }
            });
        } else {
            value = new TextView(context);
            value.setText(item.value);
        }
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(value);
        return layout;
    }
}
