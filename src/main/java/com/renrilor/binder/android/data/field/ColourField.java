/*
 * Reads a colour string column and turns it into a packed colour int, using a colour resource when
 * the column is empty.
 */
package com.renrilor.binder.android.data.field;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

public class ColourField extends StringField {
    private final int _defaultColourResId;

    public ColourField(String fieldName, int defaultColourResId) {
        super(fieldName);
        _defaultColourResId = defaultColourResId;
    }

    public int getColour(Context context) {
        String value = get();
        // Null and empty text both take the resource fallback, while other text goes to
        // Color.parseColor, which throws on a format it does not recognise.
        if (! TextUtils.isEmpty(value)) {
            return Color.parseColor(value);
        } else {
            return context.getResources().getColor(_defaultColourResId);
        }
    }
}
