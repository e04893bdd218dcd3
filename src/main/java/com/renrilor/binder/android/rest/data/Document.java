package com.renrilor.binder.android.rest.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.renrilor.binder.android.importing.DocumentInfo;

import java.util.Date;
import java.util.List;

/**
 * Document included in a query request.
 * 
 */
public class Document
{
    /** State value return from "transcodeState" or "xodTranscodeState" */
    public static final int STATE_SUCCESS = 0;

    /** State value return from "transcodeState" or "xodTranscodeState" */
    public static final int STATE_TRANSCODING = 1;

    /** State value return from "transcodeState" or "xodTranscodeState" */
    public static final int STATE_NOT_STARTED = 2;

    /** State value return from "transcodeState" or "xodTranscodeState" */
    public static final int STATE_FAILURE = -1;

    /** Type of this object */
    public static final String TYPE = "content";

    /** GUID of this content */
    private String guid;

    /** GUID of the collection context in which this content exists */
    private String parentGuid;

    /** Date added, in millis */
    private long dateAdded;

    /** Type of content */
    private String type;

    /** Name */
    private String name;

    /** Description */
    private String description;

    /** Deleted */
    private boolean deleted;

    /** MIME type */
    private String mime;

    /** Size in Bytes */
    private int size;

    /** Author */
    protected String author;

    /** Publisher */
    protected String publisher;

    /** Edition */
    protected String edition;

    /** Publication date */
    protected long publicationDate;

    /** ISBN-10 */
    protected String isbn10;

    /** ISBN-13 */
    protected String isbn13;

    /** Format */
    protected String format;

    /** Language */
    protected String language;

    /** Version of the content */
    private String version;

    /** MD5 hash of file */
    private String md5 = null;

    /** Size in bytes of the transcoded files */
    private int transcodedSize;

    /** Size in bytes of the XOD transcoded files */
    private int xodTranscodedSize;

    /** State of the content transcode process */
    private int transcodeState;

    /** State of the content transcode process */
    private int xodTranscodeState;

    /** Expiry date of the item */
    private long exipry;

    /** DRM attributes */
    private Drm drm;

    /** GUID of the prescriber */
    private String prescriberId;

    /** Tags associated with the content */
    private List<Tag> tagList;

    /** "true" if the content is read */
    private boolean read;

    /** "true" if the content is archived */
    private boolean archived;

    /** "true" if the content is favorited */
    private boolean favorite;

    /** "true" if the content is new */
    private boolean isNew;

    /** ID of source content */
    private String sourceContentId;

    /** Version of source content */
    private String sourceContentVersion;

    /** Device ids */
    private List<DeviceId> deviceIds;

    /** Page Index */
    private int pageIndex;

    /** Page Timestamp */
    private long pageTimestamp;

    /**
     * Get the GUID of this content.
     * 
     * @return the GUID of this content.
     */
    public String getGuid()
    {
        return guid;
    }

    /**
     * Get the parent GUID this content belongs to, or empty if it belongs to the root.
     * 
     * @return the GUID of the parent collection this content belongs to, or empty if it belongs to the root.
     */
    public String getParentGuid()
    {
        return parentGuid;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        // Null and empty names both come back as "", matching Collection.getName.
        if (!TextUtils.isEmpty(name))
        {
            return name;
        }
        else
        {
            return "";
        }
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return the version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * @return the mime
     */
    public String getMime()
    {
        return mime;
    }

    /**
     * @return the size
     */
    public int getSize()
    {
        return size;
    }

    /**
     * @return the size of transcoded pdf
     */
    public int getTranscodedSize()
    {
        return transcodedSize;
    }

    /**
     * @return the size of transcoded xod
     */
    public int getXodTranscodedSize()
    {
        return xodTranscodedSize;
    }

    /**
     * @return the expiry
     */
    public long getExipry()
    {
        return exipry;
    }

    /**
     * @return the drm
     */
    public Drm getDrm()
    {
        // This stamps the Drm with this document's GUID before returning it, so its content_guid
        // column points back here. drm must be non-null, and newDocument leaves it null.
        drm.setContentGuid(guid);
        return drm;
    }

    /**
     * @return the prescriberId
     */
    public String getPrescriberId()
    {
        return prescriberId;
    }

    /**
     * @return the tagList
     */
    public List<Tag> getTagList()
    {
        // Every tag is stamped with this document's GUID on each call. tagList must be non-null,
        // and newDocument leaves it null.
        for (Tag curTag : tagList)
        {
            curTag.setContentGuid(guid);
        }

        return tagList;
    }

    /**
     * @return the deleted
     */
    public boolean isDeleted()
    {
        return deleted;
    }

    /**
     * @return the read
     */
    public boolean isRead()
    {
        return read;
    }

    /**
     * @return the archived
     */
    public boolean isArchived()
    {
        return archived;
    }

    /**
     * @return the favorite
     */
    public boolean isFavorite()
    {
        return favorite;
    }

    /**
     * @return is new?
     */
    public boolean isNew()
    {
        return isNew;
    }

    /**
     * @return the md5
     */
    public String getMd5()
    {
        return md5;
    }

    /**
     * @return the source content id
     */
    public String getSourceContentId()
    {
        return sourceContentId;
    }

    /**
     * @return the source content version
     */
    public String getSourceContentVersion()
    {
        return sourceContentVersion;
    }

    /**
     * @return the list of Device Ids
     */
    public List<DeviceId> getDeviceIds()
    {
        return deviceIds;
    }

    /**
     * @return the transcode state
     */
    public int getTranscodeState()
    {
        return transcodeState;
    }

    /**
     * @return the xod transcode state
     */
    public int getXodTranscodeState()
    {
        return xodTranscodeState;
    }

    /**
     * @return the pageIndex
     */
    public int getPageIndex()
    {
        return pageIndex;
    }

    /**
     * @return the pageTimestamp
     */
    public long getPageTimestamp()
    {
        return pageTimestamp;
    }

    /**
     * @return the dateAdded
     */
    public long getDateAdded()
    {
        return dateAdded;
    }

    /**
     * @return the author
     */
    public String getAuthor()
    {
        return author;
    }

    /**
     * @return the publisher
     */
    public String getPublisher()
    {
        return publisher;
    }

    /**
     * @return the edition
     */
    public String getEdition()
    {
        return edition;
    }

    /**
     * @return the publicationDate
     */
    public long getPublicationDate()
    {
        return publicationDate;
    }

    /**
     * @return the isbn10
     */
    public String getIsbn10()
    {
        return isbn10;
    }

    /**
     * @return the isbn13
     */
    public String getIsbn13()
    {
        return isbn13;
    }

    /**
     * @return the format
     */
    public String getFormat()
    {
        return format;
    }

    /**
     * @return the language
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * @return content values holding all data from this object
     */
    public ContentValues toContentValues()
    {
        return toContentValues(this);
    }

    /**
     * @param documentInfo document information to be used
     * @return a Document put together from the documentInfo held in documentInfo
     */
    public static Document newDocument(DocumentInfo documentInfo)
    {
        Document newDocument = new Document();

        // type is fixed to TYPE. The GUID, name, MIME type and parent come from the import info.
        newDocument.type = Document.TYPE;
        newDocument.guid = documentInfo.documentGuid;
        newDocument.name = documentInfo.sourceFile.getName();
        newDocument.mime = documentInfo.sourceFile.getMimeType();
        newDocument.parentGuid = documentInfo.parentGuid;
        // These are set to empty strings rather than null, and toContentValues writes them to
        // their columns as "".
        newDocument.prescriberId = "";
        newDocument.isNew = true;
        newDocument.sourceContentId = "";
        newDocument.sourceContentVersion = "";
        // Epoch milliseconds at the moment the document object is created.
        newDocument.dateAdded = new Date().getTime();
        // Set explicitly, because the int default of 0 would read as STATE_SUCCESS.
        newDocument.transcodeState = STATE_NOT_STARTED;
        newDocument.xodTranscodeState = STATE_NOT_STARTED;

        return newDocument;
    }

    /**
     * @param other the content
     * @return a new Document object created from content
     */
    public static Document fromContent(Content other)
    {
        // Lists and the Drm object are the same references Content holds, so later changes to one
        // are seen through the other.
        Document newDocument = new Document();

        newDocument.guid = other.guid;
        newDocument.parentGuid = other.parentGuid;
        newDocument.name = other.name;
        newDocument.description = other.description;
        newDocument.type = other.type;
        newDocument.version = other.version;
        newDocument.mime = other.mime;
        newDocument.size = other.size;
        newDocument.transcodedSize = other.transcodedSize;
        newDocument.xodTranscodedSize = other.xodTranscodedSize;
        newDocument.exipry = other.exipry;
        newDocument.drm = other.drm;
        newDocument.prescriberId = other.prescriberId;
        newDocument.tagList = other.tagList;
        newDocument.deleted = other.deleted;
        newDocument.read = other.read;
        newDocument.archived = other.archived;
        newDocument.favorite = other.favorite;
        newDocument.isNew = other.isNew;
        newDocument.md5 = other.md5;
        newDocument.sourceContentId = other.sourceContentId;
        newDocument.sourceContentVersion = other.sourceContentVersion;
        newDocument.deviceIds = other.deviceIds;
        newDocument.transcodeState = other.transcodeState;
        newDocument.xodTranscodeState = other.xodTranscodeState;
        newDocument.pageIndex = other.pageIndex;
        newDocument.pageTimestamp = other.pageTimestamp;
        newDocument.dateAdded = other.dateAdded;
        newDocument.author = other.author;
        newDocument.publisher = other.publisher;
        newDocument.edition = other.edition;
        newDocument.publicationDate = other.publicationDate;
        newDocument.isbn10 = other.isbn10;
        newDocument.isbn13 = other.isbn13;
        newDocument.format = other.format;
        newDocument.language = other.language;

        return newDocument;
    }

    /**
     * Populate a ContentValues with the data from a Document
     * 
     * @param document The document to get values from
     * @returns a ContentValues populated from the document
     */
    public static ContentValues toContentValues(Document document)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("guid", document.getGuid());

        // An empty or null parent is stored as NULL, which means the document sits at the root.
        String curParentGuid = document.getParentGuid();
        if (TextUtils.isEmpty(curParentGuid))
        {
            contentValues.putNull("parent_guid");
        }
        else
        {
            contentValues.put("parent_guid", curParentGuid);
        }
        contentValues.put("name", document.getName());

        String curDescription = document.getDescription();
        // An empty description is stored as NULL rather than "".
        if (TextUtils.isEmpty(curDescription))
        {
            contentValues.putNull("description");
        }
        else
        {
            contentValues.put("description", curDescription);
        }
        // The type column is always Document.TYPE, whatever this document's type field says.
        contentValues.put("type", Document.TYPE);
        contentValues.put("deleted", document.isDeleted());
        contentValues.put("version", document.getVersion());
        contentValues.put("mime", document.getMime());
        contentValues.put("size", document.getSize());
        contentValues.put("transcode_size", document.getTranscodedSize());
        contentValues.put("xod_transcode_size", document.getXodTranscodedSize());
        contentValues.put("expiry", document.getExipry());
        contentValues.put("prescriber_id", document.getPrescriberId());
        contentValues.put("deleted", document.isDeleted());
        contentValues.put("read", document.isRead());
        contentValues.put("archived", document.isArchived());
        contentValues.put("favorite", document.isFavorite());
        // The column is named "new", while the getter is isNew().
        contentValues.put("new", document.isNew());

        String curMd5 = document.getMd5();
        // An empty or missing hash is stored as NULL, so "" never reaches the md5 column.
        if (TextUtils.isEmpty(curMd5))
        {
            contentValues.putNull("md5");
        }
        else
        {
            contentValues.put("md5", curMd5);
        }
        // Null strings from here on are written as NULL columns, without any empty-string
        // conversion.
        contentValues.put("source_content_id", document.getSourceContentId());
        contentValues.put("source_content_version", document.getSourceContentVersion());
        contentValues.put("transcode_state", document.getTranscodeState());
        contentValues.put("xod_transcode_state", document.getXodTranscodeState());
        contentValues.put("page_index", document.getPageIndex());
        contentValues.put("page_timestamp", document.getPageTimestamp());
        contentValues.put("date_added", document.getDateAdded());
        contentValues.put("author", document.getAuthor());
        contentValues.put("publisher", document.getPublisher());
        contentValues.put("edition", document.getEdition());
        contentValues.put("publication_date", document.getPublicationDate());
        contentValues.put("isbn10", document.getIsbn10());
        contentValues.put("isbn13", document.getIsbn13());
        contentValues.put("format", document.getFormat());
        contentValues.put("language", document.getLanguage());

        return contentValues;
    }
}
