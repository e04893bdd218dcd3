/*
 * Lets a Tape FileObjectQueue store objects as Gson JSON. toStream writes an object's JSON to the
 * queue's stream. from parses stored bytes back into the class given to the constructor. One
 * static Gson instance is shared by every converter.
 */
package com.renrilor.binder.android.util;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Gson json parsing converter.  Used to serialize/deserialize objects for Tape's {@link FileObjectQueue}.
 */
public class GsonConverter<T> implements FileObjectQueue.Converter<T> {
    private static final Gson gson = new Gson();
    private final Class<? extends T> type;

    public GsonConverter(Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T from(byte[] bytes) {
        // No charset is given, so the platform default is used, the same one the writer in
        // toStream uses.
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
        return gson.fromJson(reader, type);
    }

    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes);
        gson.toJson(object, writer);
        // Closing flushes the buffered writer so the JSON reaches the stream. It also closes the
        // stream that was passed in.
        writer.close();
    }
}
