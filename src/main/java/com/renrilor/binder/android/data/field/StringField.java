/*
 * Reads the bound cursor's current row as text, passing on whatever the cursor returns.
 */
package com.renrilor.binder.android.data.field;

public class StringField extends Field<String> {
    public StringField(String fieldName) {
        super(fieldName);
    }

    @Override
    public String get() {
        return getCursor().getString(getColumnIndex());
    }
}
