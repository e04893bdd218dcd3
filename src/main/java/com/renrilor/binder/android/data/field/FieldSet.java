/*
 * Groups fields so that one projection is built from their column names and one cursor is bound to
 * all of them at once. setFields must run before getProjection or setCursor.
 */
package com.renrilor.binder.android.data.field;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldSet {
    private List<Field<?>> _fields;
    private String[] _projection;

    public void setFields(Field<?> ...fields) {
        _fields = Arrays.asList(fields);
        List<String> columns = new ArrayList<>(_fields.size());
        for(Field<?> field : _fields) {
            columns.add(field.columnName);
        }
        // The projection follows the order the fields were passed in, so fields for columns a and
        // b give {"a","b"}.
        _projection = columns.toArray(new String[columns.size()]);
    }

    public String[] getProjection() {
        // The clone keeps callers from changing the stored projection.
        return _projection.clone();
    }

    public void setCursor(Cursor cursor) {
        for(Field<?> field : _fields) {
            field.setCursor(cursor);
        }
    }
}
