/*
 * Reads the bound cursor's current row as an int and returns it boxed as an Integer.
 */
package com.renrilor.binder.android.data.field;

public class IntegerField extends Field<Integer> {
    public IntegerField(String fieldName) {
        super(fieldName);
    }

    @Override
    public Integer get() {
        return getCursor().getInt(getColumnIndex());
    }
}
