/*
 * Root of the field types: one typed value that subclasses produce on demand through get().
 */
package com.renrilor.binder.android.data.field;

public abstract class AbstractField<ValueType> {
    public abstract ValueType get();
}
