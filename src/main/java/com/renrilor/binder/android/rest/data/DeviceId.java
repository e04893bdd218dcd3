package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * DeviceId included in a content record.  
 *
 */
public class DeviceId
{
    /** GUID of this deviceId */
    @SerializedName("id")    
    private String guid; 

    /** Date the device id was added */
    @SerializedName("dateadded")    
    private long dateAdded; 

    /**
     * There are no setters. Both fields are filled from the "id" and "dateadded" JSON keys.
     */
    public String getGuid()
    {
        return guid;
    }

    public long getDateAdded()
    {
        return dateAdded;
    }
}
