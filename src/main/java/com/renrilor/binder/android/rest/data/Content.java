package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Content included in a query request.
 * 
 */
public class Content
{
    /** Type of a collection */
    public static final String TYPE_COLLECTION = "collection";

    /** Type of a document */
    public static final String TYPE_DOCUMENT = "content";

    /** GUID of this content */
    @SerializedName("id")
    protected String guid;

    /** GUID of the collection context in which this content exists */
    @SerializedName("parentid")
    protected String parentGuid;

    /** Date on which this content was added */
    @SerializedName("dateadded")
    protected long dateAdded;

    /** Type of content */
    protected String type;

    /** Name */
    protected String name;

    /** Description */
    protected String description;

    /** "true" if the content is deleted/recycled */
    protected boolean deleted;

    /** MIME type */
    protected String mime;

    /** Size in Bytes */
    protected int size;

    /** Author */
    protected String author;

    /** Publisher */
    protected String publisher;

    /** Edition */
    protected String edition;

    /** Publication date */
    @SerializedName("publicationdate")
    protected long publicationDate;

    /** ISBN-10 */
    protected String isbn10;

    /** ISBN-13 */
    protected String isbn13;

    /** Format of content item */
    protected String format;

    /** Language of the content */
    protected String language;

    /** Version of the content */
    protected String version;

    /** MD5 hash of file */
    protected String md5 = null;

    /** Size in bytes of the transcoded files */
    @SerializedName("transcodedsize")
    protected int transcodedSize;

    /** Size in bytes of the XOD transcoded files */
    @SerializedName("xodtranscodedsize")
    protected int xodTranscodedSize;

    /** State of the content transcode process */
    @SerializedName("transcodestate")
    protected int transcodeState;

    /** State of the content transcode process */
    @SerializedName("xodtranscodestate")
    protected int xodTranscodeState;

    /** Expiry date of the item */
    @SerializedName("policy_expires")
    protected long exipry;

    /** User-assigned colour of a collection */
    protected String colour;

    /** DRM attributes */
    protected Drm drm;

    /** GUID of the prescriber */
    @SerializedName("prescriberid")
    protected String prescriberId;

    /** Tags associated with the content */
    @SerializedName("usertags")
    protected List<Tag> tagList;

    /** "true" if the content is read */
    protected boolean read;

    /** "true" if the content is archived */
    protected boolean archived;

    /** "true" if the content is favorited */
    protected boolean favorite;

    /** "true" if the content is new */
    @SerializedName("isnew")
    protected boolean isNew;

    /** ID of source content */
    @SerializedName("sourcecontentid")
    protected String sourceContentId;

    /** Version of source content */
    @SerializedName("sourcecontentversion")
    protected String sourceContentVersion;

    /** Device ids */
    @SerializedName("deviceids")
    protected List<DeviceId> deviceIds;

    /** Page Index */
    @SerializedName("page_index")
    protected int pageIndex;

    /** Page Timestamp */
    @SerializedName("page_timestamp")
    protected long pageTimestamp;

    /**
     * Constructor
     */
    protected Content()
    {
    }

    /**
     * @return the type
     */
    public String getType()
    {
        // This is the only getter. Collection.fromContent and Document.fromContent read the
        // protected fields directly because they share this package. TYPE_COLLECTION equals
        // Collection.TYPE and TYPE_DOCUMENT equals Document.TYPE ("content"), so either pair of
        // constants can be compared with this value. Fields without @SerializedName are read from
        // JSON keys spelled exactly like the field names, for example "mime" or "isbn13".
        return type;
    }
}
