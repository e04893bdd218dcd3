/*
 * Reads a long column as milliseconds since the epoch and wraps it in a Date, so 0 gives the epoch
 * itself.
 */
package com.renrilor.binder.android.data.field;

import java.util.Date;

public class DateField extends Field<Date> {
    public DateField(String fieldName) {
        super(fieldName);
    }

    @Override
    public Date get() {
        return new Date(getCursor().getLong(getColumnIndex()));
    }
}
