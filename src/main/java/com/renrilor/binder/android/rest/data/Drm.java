/*
 * Holds the usage rights of one content item: permission levels as floats, permission and
 * watermark flags as booleans, and the GUID of the content the rights belong to. Gson fills the
 * annotated fields from the JSON keys named on them, and Document.getDrm sets the content GUID
 * just before it returns the record. toContentValues then flattens the record into a column map,
 * turning the booleans into 1 or 0 integers.
 */
package com.renrilor.binder.android.rest.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class Drm
{    
    /**
     * Written to the "expiry" column by toContentValues, not to a column named "expires".
     */
    private long     expires;
    /**
     * The float levels default to 1.0 and are written to the map as floats, unlike the boolean
     * flags.
     */
    private float exportable   = 1.0f;
    private float printable    = 1.0f;
    
    @SerializedName("text_copy")      
    private float  textCopy    = 1.0f;
    
    @SerializedName("image_copy")     
    private float  imageCopy   = 1.0f;
    
    /**
     * Encryption is off by default, while the capability flags below it default to allowed.
     */
    @SerializedName("isencrypted")    
    private boolean isEncrypted        = false;
    
    @SerializedName("text_to_speech") 
    private boolean textToSpeech       = true;
    
    @SerializedName("change_name")    
    private boolean canChangeName      = true;
    
    @SerializedName("change_description") 
    private boolean canChangeDescription  = true;
    
    @SerializedName("annotation")     
    private boolean canAnnotate        = true;
    
    /**
     * The watermark flags all default to off.
     */
    @SerializedName("text_copy_watermark")
    private boolean textCopyWatermark   = false;
    
    @SerializedName("image_copy_watermark") 
    private boolean imageCopyWatermark  = false;
    
    @SerializedName("print_watermark")      
    private boolean printWatermark   = false;
    
    /**
     * Links this record to its owning content row. It is set by the constructor or setContentGuid,
     * and Document.getDrm overwrites it with that document's GUID on each call.
     */
    private String contentGuid;
    
    
    /**
     * The GUID given here can later be replaced through setContentGuid.
     */
    public Drm(String newContentGuid)
    {
        this.contentGuid = newContentGuid;
    }

    public float getTextCopy()
    {
        return textCopy;
    }

    public float getImageCopy()
    {
        return imageCopy;
    }

    public boolean isEncrypted()
    {
        return isEncrypted;
    }

    public boolean isTextToSpeechEnabled()
    {
        return textToSpeech;
    }

    public boolean isChangeNameEnabled()
    {
        return canChangeName;
    }

    public boolean isChangeDescriptionEnabled()
    {
        return canChangeDescription;
    }

    public boolean isAnnotationEnabled()
    {
        return canAnnotate;
    }

    public boolean textCopyWatermarkEnabled()
    {
        return textCopyWatermark;
    }

    public boolean imageCopyWatermarkEnabled()
    {
        return imageCopyWatermark;
    }

    public boolean printWatermarkEnabled()
    {
        return printWatermark;
    }
    

    public void setExpires(long expires)
    {
        this.expires = expires;
    }

    public void setExportable(float exportable)
    {
        this.exportable = exportable;
    }

    public void setPrintable(float printable)
    {
        this.printable = printable;
    }

    public void setTextCopy(float textCopy)
    {
        this.textCopy = textCopy;
    }

    public void setImageCopy(float imageCopy)
    {
        this.imageCopy = imageCopy;
    }

    public void setEncrypted(boolean isEncrypted)
    {
        this.isEncrypted = isEncrypted;
    }

    public void setTextToSpeech(boolean textToSpeech)
    {
        this.textToSpeech = textToSpeech;
    }

    public void setCanChangeName(boolean canChangeName)
    {
        this.canChangeName = canChangeName;
    }

    public void setCanChangeDescription(boolean canChangeDescription)
    {
        this.canChangeDescription = canChangeDescription;
    }

    public void setCanAnnotate(boolean canAnnotate)
    {
        this.canAnnotate = canAnnotate;
    }

    public void setTextCopyWatermark(boolean textCopyWatermark)
    {
        this.textCopyWatermark = textCopyWatermark;
    }

    public void setImageCopyWatermark(boolean imageCopyWatermark)
    {
        this.imageCopyWatermark = imageCopyWatermark;
    }

    public void setPrintWatermark(boolean printWatermark)
    {
        this.printWatermark = printWatermark;
    }

    public void setContentGuid(String contentGuid)
    {
        this.contentGuid = contentGuid;
    }

    /**
     * @return the contentGuid
     */
    public String getContentGuid()
    {
        return contentGuid;
    }

    /**
     * @return the expires
     */
    public long getExpires()
    {
        return expires;
    }

    /**
     * @return the exportable
     */
    public float getExportable()
    {
        return exportable;
    }

    /**
     * @return the printable
     */
    public float getPrintable()
    {
        return printable;
    }

    /**
     * Populate a ContentValues with the data from a Drm record
     *
     *@param drm The record to get values from
     *@returns a ContentValues populated from the drm record
     */
    public static ContentValues toContentValues(Drm drm)
    {
        // Several column names differ from the JSON keys: "isencrypted" is stored as "encrypted"
        // and "annotation" is stored as "annotate".
        ContentValues contentValues = new ContentValues();
        // One Integer variable is reused for every flag, so each put stores an integer column
        // value rather than a Boolean.
        Integer boolTemp;

        // If no GUID was ever set, the column is written as null.
        contentValues.put("content_guid", drm.getContentGuid());
        contentValues.put("expiry",      drm.getExpires());
        contentValues.put("exportable",  drm.getExportable());
        contentValues.put("printable",   drm.getPrintable());
        contentValues.put("text_copy",   drm.getTextCopy());
        contentValues.put("image_copy",  drm.getImageCopy());
        
        // Each flag becomes 1 or 0. For example, the default isEncrypted of false stores 0 under
        // "encrypted", and the default textToSpeech of true stores 1.
        boolTemp = drm.isEncrypted() ? 1 : 0;
        contentValues.put("encrypted",   boolTemp);
        boolTemp = drm.isTextToSpeechEnabled() ? 1 : 0;
        contentValues.put("text_to_speech",  boolTemp);
        boolTemp = drm.isChangeNameEnabled() ? 1 : 0;
        contentValues.put("change_name",  boolTemp);
        boolTemp = drm.isChangeDescriptionEnabled() ? 1 : 0;
        contentValues.put("change_description",  boolTemp);
        boolTemp = drm.isAnnotationEnabled() ? 1 : 0;
        contentValues.put("annotate",  boolTemp);
        
        // The watermark columns keep the same names as their JSON keys.
        boolTemp = drm.textCopyWatermarkEnabled() ? 1 : 0;
        contentValues.put("text_copy_watermark", boolTemp);
        boolTemp = drm.imageCopyWatermarkEnabled() ? 1 : 0;
        contentValues.put("image_copy_watermark", boolTemp);
        boolTemp = drm.printWatermarkEnabled() ? 1 : 0;
        contentValues.put("print_watermark",  boolTemp);

        return contentValues;
    }
}
