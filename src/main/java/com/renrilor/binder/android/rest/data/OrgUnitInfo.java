package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * This class stores information about an org unit.
 *
 */
public class OrgUnitInfo
{
    @SerializedName("Type")
    public OrgUnitTypeInfo type;

    @SerializedName("Code")
    public String code;

    @SerializedName("Name")
    public String name;
    
    /**
     * This data uses capitalized JSON keys. type holds a nested type record.
     */
    @SerializedName("Id")
    public long id;
}
