package com.renrilor.binder.android.rest.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class Tag
{
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_SYSTEM = "SYSTEM";

    @SerializedName("contentid")
    private String contentGuid;

    @SerializedName("tag")
    private String text;

    @SerializedName("type")
    private String type;

    /**
     * Gets the content id for the tag
     * @return {@link String} The content id associated with the tag
     */
    public String getContentGuid()
    {
        return contentGuid;
    }

    /**
     * Gets the name of the tag
     * @return {@link String} The name of the tag
     */
    public String getText()
    {
        return text;
    }

    /**
     * Gets the type of the tag
     * @return {@link String} The type of the tag
     */
    public String getType()
    {
        return type;
    }

    public void setContentGuid(String contentGuid)
    {
        this.contentGuid = contentGuid;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Converts a tag to a copy of its data as a ContentValues object
     * @param t The tag to be converted
     * @return {@link ContentValues} A fully populated ContentValue object representing the same 
     * values as the tag being represented
     */
    public static ContentValues toContentValues(Tag t)
    {
        // The keys here are local column names, distinct from the JSON names above, so a tag
        // parsed from the server is stored under different keys.
        ContentValues toReturn = new ContentValues();

        toReturn.put("content_guid", t.getContentGuid());
        toReturn.put("text", t.getText());
        toReturn.put("type", t.getType());

        return toReturn;
    }
}
