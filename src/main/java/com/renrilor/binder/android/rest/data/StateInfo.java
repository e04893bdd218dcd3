package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * The archived, favourite and read flags of one content item, as the state call returns them.
 */
public class StateInfo
{
    @SerializedName("id")
    private String guid;

    private boolean archived;

    private boolean favorite;

    private boolean read;

    public String getGuid()
    {
        return guid;
    }

    public boolean isArchived()
    {
        return archived;
    }

    public boolean isFavorite()
    {
        return favorite;
    }

    public boolean isRead()
    {
        return read;
    }
}
