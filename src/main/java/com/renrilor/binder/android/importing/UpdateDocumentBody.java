package com.renrilor.binder.android.importing;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Multipart form body for a document upload.  The body is built as a stream from the local file
 * and pre-defined prefixes and suffixes, so the file itself is not loaded into memory.
 */
public class UpdateDocumentBody
{
    public static final String PROPERTY =
        "Content-Type: text/plain; charset=UTF-8\r\n" +
        "Content-Transfer-Encoding: 7bit\r\n";

    /**
     * Only the builder's starting capacity; the builder grows past it as needed.
     */
    private static final int BUFFER_SIZE = 100;
    private static final String CRLF = "\r\n";

    public static final Gson _gson = new Gson();

    private final String boundary;
    private final InputStream fileStream;
    private final String mimeType;
    private final int fileSizeInBytes;
    private final String name;
    private final String fileName;
    private final StreamInfo streamInfo;

    public UpdateDocumentBody( final File file,
                               final String boundary,
                               final String mimeType,
                               final String name,
                               final String fileName ) throws FileNotFoundException
    {
        // The file is opened during construction and throws FileNotFoundException if it cannot be,
        // but its bytes are read only when the body stream is consumed.
        fileStream = new BufferedInputStream( new FileInputStream( file ) );
        this.boundary = boundary;
        this.mimeType = mimeType;
        this.fileSizeInBytes = (int)file.length();
        this.name = name;
        this.fileName = fileName;
        // Must run after every field is set, because the prefix and suffix read boundary, name,
        // mimeType and fileName.
        streamInfo = createStream();
    }

    /**
     * InputStream has no size of its own, so the total size of the combined stream is
     * computed here.
     */
    public StreamInfo createStream()
    {
        try
        {
            // Sizes come from the UTF-8 bytes, not the string length, so non-ASCII names are
            // counted correctly.
            final byte[] prefixBytes = getPrefix().getBytes( "UTF-8" );
            final byte[] suffixBytes = getSuffix().getBytes( "UTF-8" );

            final ByteArrayInputStream prefixStream = new ByteArrayInputStream( prefixBytes );
            final ByteArrayInputStream suffixStream = new ByteArrayInputStream( suffixBytes );

            // Prefix, file, then suffix: the order of the multipart body on the wire.
            final MultiInputStream multiStream = new MultiInputStream(prefixStream, fileStream, suffixStream);

            // The total is the sum of the three parts, e.g. 300 prefix + 2048 file + 40 suffix =
            // 2388 bytes.
            return new StreamInfo(multiStream, prefixBytes.length + fileSizeInBytes + suffixBytes.length);
        }
        catch( final UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Note: this stream can only be read once.
     */
    public InputStream getStream()
    {
        return streamInfo.stream;
    }

    public int getSizeInBytes()
    {
        return streamInfo.sizeInBytes;
    }

    // A stream together with its total size
    private static class StreamInfo
    {
        public final InputStream stream;
        public final int sizeInBytes;

        public StreamInfo(final InputStream stream, final int sizeInBytes)
        {
            this.stream = stream;
            this.sizeInBytes = sizeInBytes;
        }
    }

    private String getPrefix()
    {
        final StringBuilder builder = new StringBuilder( BUFFER_SIZE );

        // Property part specifying the display label of the resource
        appendProperty( builder, "name", name );

        // Property part specifying the MIME type of the data we are sending
        appendProperty( builder, "mime", mimeType );

        // A third form part whose value is always "true".
        appendProperty( builder, "assigntoself", "true" );

        // The file part's headers end with an empty line, so the raw file bytes follow directly.
        return String.valueOf( builder ) +
            // Binary data is being sent here
            "--" + boundary + CRLF +
            "Content-Type: " + mimeType +
            "; name=\"" + name + "\"" + CRLF +
            "Content-Disposition: form-data; name=\"userfile\"; filename=\""
            + fileName + "\"" + CRLF +
            "Content-Transfer-Encoding: binary" + CRLF +
            CRLF;
    }

    private void appendProperty( final StringBuilder builder, final String key, final String value )
    {
        builder.append( "--" + boundary + CRLF );
        builder.append( "Content-Disposition: form-data; name=\"" + key + "\"" + CRLF );
        builder.append( PROPERTY );
        builder.append( CRLF );
        builder.append( value );
        builder.append( CRLF );
    }

    private String getSuffix()
    {
        // The leading CRLF ends the file data; "--boundary--" closes the whole multipart body.
        return CRLF + "--" + boundary + "--" + CRLF;
    }

    public String getContentType()
    {
        // Must carry the same boundary that separates the parts in the body.
        return "multipart/form-data; boundary=\"" + boundary + "\"";
    }
}
