/*
 * Reads an integer column from the bound cursor and returns true for any nonzero value, so 0 gives
 * false and 2 gives true.
 */
package com.renrilor.binder.android.data.field;

public class BooleanField extends Field<Boolean> {
    public BooleanField(String fieldName) {
        super(fieldName);
    }

    @Override
    public Boolean get() {
        return getCursor().getInt(getColumnIndex()) != 0;
    }
}
