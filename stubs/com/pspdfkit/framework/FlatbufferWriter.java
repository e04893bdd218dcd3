/*
 * Stand-in for the PDF SDK: collects the fields of a flatbuffer table being written, by tag.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.TreeMap;

public final class FlatbufferWriter {
    private final Map<Integer, Object> fields = new TreeMap<>();

    /** Writes a field; a null value leaves the field out. */
    public void put(int tag, @Nullable Object value) {
        if (value == null) {
            fields.remove(tag);
        } else {
            fields.put(tag, value);
        }
    }

    /** The written fields by tag. */
    @NonNull
    public Map<Integer, Object> fields() {
        return fields;
    }
}
