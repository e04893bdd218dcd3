package com.renrilor.binder.android.importing;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

/**
 * Represents a file to be imported into Binder content.
 */
public abstract class SourceFile
{
    /**
     * One Gson instance serves fromJson for every subclass.
     */
    private static final Gson _gson = new Gson();

    /**
     * Name of the source file
     */
    public abstract String getName();

    /**
     * Sets the name of the file.
     *
     * @param name name of the file
     */
    public abstract void setName(final String name);

    /**
     * Name of the file including extension.
     */
    public String getNameWithExtension()
    {
        // The dot and extension are added only when the extension is non-empty: "notes" with "pdf"
        // gives "notes.pdf", and "notes" with no extension stays "notes".
        final StringBuilder builder = new StringBuilder( getName() );
        final String extension = getExtension();
        if( !TextUtils.isEmpty( extension ) )
        {
            builder.append( "." + extension );
        }
        return builder.toString();
    }

    /**
     * The file's extension.
     */
    public abstract String getExtension();

    /**
     * The name of the source.
     */
    public abstract String getSourceName();

    /**
     * The mime type of the file.
     */
    public abstract String getMimeType();

    /**
     * Size of the file in bytes.
     */
    public abstract long getSizeInBytes();

    /**
     * Get an engine that can fetch this file.
     */
    public abstract FileFetcher getFetcher( final Context context,
                                            final File outputDir,
                                            final File bufferDir,
                                            final FileProgressCallback callback );

    public String toString()
    {
        // For example "notes.pdf(application/pdf, 2048 bytes)".
        return getNameWithExtension() + "(" + getMimeType() + ", " + getSizeInBytes() + " bytes)";
    }

    //
    //  Orders files by size, smallest first.
    //
    public static final Comparator<SourceFile> compareBySizeAscending = new Comparator<SourceFile>()
    {
        @Override
        public int compare( final SourceFile sourceFile1, final SourceFile sourceFile2 )
        {
            final long size1 = sourceFile1.getSizeInBytes(), size2 = sourceFile2.getSizeInBytes();
            return size1 < size2 ? -1 : (size1 == size2 ? 0 : 1);
        }
    };

    /**
     * Class name used for deserialization.
     */
    private final String className = getClass().getName();

    /**
     * Deserialize a subclass, using the class name stored in the JSON.
     *
     * @throws IOException real cause throwable is inside
     */
    public static SourceFile fromJson( final JsonObject topicAsJson ) throws IOException
    {
        // The stored "className" value picks the concrete subclass Gson builds, so it must name a
        // class loadable here.
        final String className = topicAsJson.get( "className" ).getAsString();
        try
        {
            return (SourceFile)_gson.fromJson( topicAsJson, Class.forName( className ) );
        }
        catch( ClassNotFoundException e )
        {
            e.printStackTrace();
            // Callers see only IOException; the ClassNotFoundException is kept as its cause.
            throw new IOException( e );
        }
    }
}
