/*
 * Reads the bound cursor's current row as a long and returns it boxed.
 */
package com.renrilor.binder.android.data.field;

public class LongField extends Field<Long> {
    public LongField(String fieldName) {
        super(fieldName);
    }

    @Override
    public Long get() {
        return getCursor().getLong(getColumnIndex());
    }
}
