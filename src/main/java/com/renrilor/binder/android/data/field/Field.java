/*
 * Base for cursor-backed fields: each keeps a column name, and setCursor binds a cursor and
 * resolves the column index once, so a subclass's get() reads the cursor's current row without
 * another lookup.
 */
package com.renrilor.binder.android.data.field;

import android.database.Cursor;

public abstract class Field<ValueType> extends AbstractField<ValueType> {
    public final String columnName;
    private Cursor _cursor;
    private int _columnIndex;

    public Field(String columnName) {
        this.columnName = columnName;
    }

    public void setCursor(Cursor cursor) {
        this._cursor = cursor;
        // A null cursor clears the binding but keeps the old index, and a missing column throws
        // here.
        if(cursor != null) {
            this._columnIndex = cursor.getColumnIndexOrThrow(this.columnName);
        }
    }

    protected Cursor getCursor() {
        return _cursor;
    }

    protected int getColumnIndex() {
        return _columnIndex;
    }
}
