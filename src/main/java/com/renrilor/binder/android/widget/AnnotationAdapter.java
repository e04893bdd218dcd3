/*
 * Shows a cursor of PDF annotations in a sticky-header list, with one header per page. The
 * constructor starts with no cursor. swapCursor caches the column indices that bindView and
 * getHeaderId read, so a cursor must be swapped in before rows are shown. bindView decodes a row
 * into an icon, an optional colour swatch and styled text. It then installs a click listener that
 * posts an OnViewAnnotation event on the bus.
 */
package com.renrilor.binder.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.util.ThreadAwareBus;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AnnotationAdapter extends CursorAdapter implements StickyListHeadersAdapter
{
    /**
     * Event posted when a row is clicked. The text is the same styled text shown in the row. The
     * page is the raw stored value from the cursor, not the +1 number shown in the header.
     */
    public static class OnViewAnnotation
    {
        public final Contract.Annotation.Type type;
        public final String guid;
        public final CharSequence text;
        public final int page;

        public OnViewAnnotation(Contract.Annotation.Type type, String guid, CharSequence text, int page)
        {
            this.type = type;
            this.guid = guid;
            this.text = text;
            this.page = page;
        }
    }

    /**
     * The cursor starts as null with flags 0, so the adapter is empty until swapCursor supplies
     * data. The two label strings are looked up once here and reused for every row.
     */
    public AnnotationAdapter(Context context, ThreadAwareBus bus)
    {
        super(context, null, 0);
        this.mInflater = LayoutInflater.from(context);
        this.mStringPage = context.getString(R.string.page);
        this.mStringFreeDraw = context.getString(R.string.freedraw);
        this.mBus = bus;
    }

    private LayoutInflater mInflater;
    private String mStringFreeDraw;
    private String mStringPage;
    private ThreadAwareBus mBus;
    /**
     * Column positions in the current cursor. They hold 0 until a non-null cursor passes through
     * swapCursor, and they keep their last values when null is swapped in.
     */
    private int mIndexGuid;
    private int mIndexType;
    private int mIndexMarkupType;
    private int mIndexPage;
    private int mIndexContent;
    private int mIndexText;
    private int mIndexAlpha;
    private int mIndexR;
    private int mIndexG;
    private int mIndexB;

    /**
     * Caches the three child views of a row. newView stores it as the row's tag, so bindView can
     * reuse a recycled row without looking up the views again.
     */
    static class ViewHolder
    {
        @InjectView(R.id.img_annotation_type)
        ImageView type;
        @InjectView(R.id.view_colour)
        View colour;
        @InjectView(R.id.text_annotation_text)
        TextView text;

        ViewHolder(View root)
        {
            ButterKnife.inject(this, root);
        }
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        final View view = mInflater.inflate(R.layout.adapter_annotation, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The tag is the holder set in newView. Every view handed back here was made by newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        final String guid = cursor.getString(mIndexGuid); 
        final int page = cursor.getInt(mIndexPage);
        // The annotation type is worked out from two columns together: the general type and the
        // markup type.
        final Contract.Annotation.Type annotationType = Annotation.getType(cursor.getString(mIndexType), cursor.getString(mIndexMarkupType));
        final int alpha = cursor.getInt(mIndexAlpha);
        final int r = cursor.getInt(mIndexR);
        final int g = cursor.getInt(mIndexG);
        final int b = cursor.getInt(mIndexB);
        
        holder.type.setImageResource(Annotation.getAnnotationTypeDrawable(annotationType));
        // Free draw and highlight rows show an ARGB swatch built from the row. For example, alpha
        // 128, red 255, green 255, blue 0 gives a half-transparent yellow. Strikethrough,
        // underline and note rows hide it with INVISIBLE, which keeps its space so the text lines
        // up across rows.
        switch (annotationType)
        {
            case FREEDRAW:
            case MARKUP_HIGHLIGHT:                
                holder.colour.setBackgroundColor(Color.argb(alpha, r, g, b));
                holder.colour.setVisibility(View.VISIBLE);
                break;
            case MARKUP_STRIKETHROUGH:
            case MARKUP_UNDERSCORE:
            case NOTE:
                holder.colour.setVisibility(View.INVISIBLE);
                break;
        }

        // Free draw rows show a fixed label. Other rows prefer text_markup and fall back to
        // contents. The result is trimmed, and a null or empty value becomes "", so the
        // SpannableString below never receives null.
        String content;
        if (annotationType == Contract.Annotation.Type.FREEDRAW)
        {
            content = mStringFreeDraw;
        }
        else
        {
            content = cursor.getString(mIndexText);
            if (TextUtils.isEmpty(content))
            {
                content = cursor.getString(mIndexContent);
            }
            if (!TextUtils.isEmpty(content))
            {
                content = content.trim();
            }
            else
            {
                content = "";
            }
        }
        
        // The span covers the whole text. For an empty string it spans 0 to 0.
        final SpannableString spannable = new SpannableString(content);
        switch (annotationType)
        {
            case MARKUP_STRIKETHROUGH:            
                spannable.setSpan(new StrikethroughSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            case MARKUP_UNDERSCORE:
                spannable.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
        }
        
        holder.text.setText(spannable);

        // The listener is set again on every bind because rows are recycled. It captures this
        // row's values, since the cursor will have moved on by the time of the click.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBus.post(new OnViewAnnotation(annotationType, guid, spannable, page));
            }
        });
    }
    
    /**
     * Indices are looked up before the cursor is handed to the superclass, which notifies the
     * list, so binding always finds them ready. getColumnIndexOrThrow throws
     * IllegalArgumentException if any listed column is missing.
     */
    @Override
    public Cursor swapCursor(final Cursor cursor)
    {
        if (cursor != null)
        {
            mIndexGuid = cursor.getColumnIndexOrThrow("guid");
            mIndexType = cursor.getColumnIndexOrThrow("type");
            mIndexMarkupType = cursor.getColumnIndexOrThrow("text_type");
            mIndexPage = cursor.getColumnIndexOrThrow("page");
            mIndexContent = cursor.getColumnIndexOrThrow("contents");
            mIndexText = cursor.getColumnIndexOrThrow("text_markup");
            mIndexAlpha = cursor.getColumnIndexOrThrow("alpha");
            mIndexR = cursor.getColumnIndexOrThrow("red");            
            mIndexG = cursor.getColumnIndexOrThrow("green");            
            mIndexB = cursor.getColumnIndexOrThrow("blue");            
        }
        return super.swapCursor(cursor);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        // A new header is inflated on every call; convertView is ignored. The text is the page
        // label, a space, and the header id. For example, a stored page of 4 shows the label
        // followed by 5.
        View view = mInflater.inflate(R.layout.adapter_annotation_row_header, parent, false);
        final TextView textHeader = (TextView) view.findViewById(R.id.text_annotation_header);
        final StringBuilder pageString = new StringBuilder();
        pageString.append(mStringPage).append(' ').append(String.valueOf(getHeaderId(position)));
        textHeader.setText(pageString);
        return view;
    }

    /**
     * The header id is the page number counted from 1, while stored pages start at 0.
     * Returns 0 if the cursor cannot be moved to the position.
     */
    @Override
    public long getHeaderId(int position)
    {
        final Cursor cursor = getCursor();
        if (cursor.moveToPosition(position))
        {
            return cursor.getInt(mIndexPage) + 1;//See javadoc
        }
        return 0;
    }
}
