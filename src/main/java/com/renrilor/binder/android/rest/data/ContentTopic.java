package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

public class ContentTopic extends ContentItem
{
    public enum Type
    {
        File, Link, Unknown
    }

    @SerializedName("Bookmarked")
    public boolean bookmarked;

    @SerializedName("Identifier")
    public long id;

    @SerializedName("TopicId")
    public String topicId;

    @SerializedName("TypeIdentifier")
    public String typeId;

    @SerializedName("Unread")
    public boolean unread;

    @SerializedName("Url")
    public String url;

    public Type getType()
    {
        Type result = Type.Unknown;

        try
        {
            // Matching is exact and case-sensitive, so only "File" or "Link" map to those
            // constants. A null typeId leaves the result as Unknown.
            if (typeId != null)
            {
                result = Type.valueOf(typeId);
            }
        }
        catch (IllegalArgumentException err)
        {
            // Unrecognized type identifiers fall back to Unknown
        }

        return result;
    }
}
