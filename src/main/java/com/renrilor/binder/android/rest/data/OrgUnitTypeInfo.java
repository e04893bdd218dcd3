package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * This class stores information about an orgUnit's type.
 *
 */
public class OrgUnitTypeInfo
{
    /**
     * This is the nested type record under OrgUnitInfo's "Type" key.
     */
    @SerializedName("Id")
    public long id;

    @SerializedName("Code")
    public String code;
    
    @SerializedName("Name")
    public String name;
}
