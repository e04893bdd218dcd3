/*
 * Builds a multipart/form-data upload body for a new document as an in-memory byte stream. The
 * constructor stores every field and then builds the stream at once, so all property values must
 * be known at construction. getPrefix writes one form part per property through appendProperty,
 * and the tags are wrapped in a MetaData object that Gson turns into JSON. Callers read the result
 * through getStream, getSizeInBytes and getContentType, and the boundary in the content type is
 * the same one written before each part.
 */
package com.renrilor.binder.android.rest.request;

import com.renrilor.binder.android.importing.MultiInputStream;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CreateDocumentBody
{
    private static final String CRLF = "\r\n";
    private static final String PROPERTY =
            "Content-Type: text/plain; charset=UTF-8\r\n" +
                    "Content-Transfer-Encoding: 7bit\r\n";

    private static final int BUFFER_SIZE = 100;

    private static final Gson _gson = new Gson();

    private final StreamInfo streamInfo;
    private final String boundary;
    private final String guid;
    private final String mimeType;
    private final String title;
    private final String parentGuid;
    private final String[] tags;
    private final long expiryInSeconds;
    private final String fileName;

    public CreateDocumentBody(
            String boundary,
            String guid,
            String mimeType,
            String title,
            String parentGuid,
            String[] tags,
            String fileName,
            long expiryInSeconds) throws FileNotFoundException
    {

        this.boundary = boundary;
        this.guid = guid;
        this.mimeType = mimeType;
        this.title = title;
        this.parentGuid = parentGuid;
        // Cloning keeps later changes to the caller's array out of the metadata; a null tags array
        // fails here with a NullPointerException.
        this.tags = tags.clone();
        this.fileName = fileName;
        this.expiryInSeconds = expiryInSeconds;
        // Must run last, since createStream reads every field assigned above.
        streamInfo = createStream();
    }

    public StreamInfo createStream()
    {
        try
        {
            // Size is counted in UTF-8 bytes, not characters, so a title containing é adds two
            // bytes for that letter.
            byte[] prefix = getPrefix().getBytes("UTF-8");
            byte[] suffix = getSuffix().getBytes("UTF-8");
            ByteArrayInputStream before = new ByteArrayInputStream(prefix);
            ByteArrayInputStream after = new ByteArrayInputStream(suffix);
            MultiInputStream mis = new MultiInputStream(before, after);
            // The reported size is the total length of both encoded arrays.
            return new StreamInfo(mis, prefix.length + suffix.length);

        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public InputStream getStream()
    {
        return streamInfo.stream;
    }

    public int getSizeInBytes()
    {
        return streamInfo.sizeInBytes;
    }

    private String getPrefix()
    {
        StringBuilder sb = new StringBuilder(BUFFER_SIZE);

        appendProperty(sb, "contentid", guid);
        appendProperty(sb, "name", title);
        appendProperty(sb, "mime", mimeType);
        // The collection part is written only when a parent id is given; otherwise the body
        // carries no collectionid field.
        if (parentGuid != null)
            appendProperty(sb, "collectionid", parentGuid);
        appendProperty(sb, "assigntoself", "true");

        appendProperty(sb, "policy_expires", Long.toString(expiryInSeconds));
        appendProperty(sb, "metadata", _gson.toJson(new MetaData(tags)));
        return sb.toString();
    }

    private void appendProperty(StringBuilder sb, String property, String value)
    {
        // Each part becomes, for boundary b, property name and value T: --b, then the
        // Content-Disposition line with name="name", the two PROPERTY header lines, a blank line,
        // T, and a closing CRLF.
        sb.append("--" + boundary + CRLF);
        sb.append("Content-Disposition: form-data; name=\"" + property + "\"" + CRLF);
        sb.append(PROPERTY);
        sb.append(CRLF);
        sb.append(value);
        sb.append(CRLF);
    }

    public String getContentType()
    {
        return "multipart/form-data; boundary=\"" + boundary + '\"';
    }

    private String getSuffix()
    {
        return "";
    }

    private static class MetaData
    {
        /**
         * Gson serializes this constant field too, so tags {"x"} produce JSON like
         * {"Type":"BINDER","Metadata":[{"key":"tag","value":"x"}]}.
         */
        public final String Type = "BINDER";

        @SerializedName("Metadata")
        public final ArrayList<Tag> tags;

        public MetaData(String[] tagNames)
        {
            this.tags = new ArrayList<Tag>(tagNames.length);
            for (String tagName : tagNames)
            {
                tags.add(new Tag(tagName));
            }
        }

        public static class Tag
        {
            public final String key = "tag";

            @SerializedName("value")
            public final String tag;

            public Tag(String tag)
            {
                this.tag = tag;
            }
        }
    }

    private static class StreamInfo
    {
        public final InputStream stream;
        public final int sizeInBytes;

        public StreamInfo(InputStream stream, int sizeInBytes)
        {
            this.stream = stream;
            this.sizeInBytes = sizeInBytes;
        }
    }
}
