package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * This class stores a user's access to an org unit.
 *
 */
public class OrgUnitAccess
{
    /**
     * Start and end dates are kept as raw JSON strings and are not parsed.
     */
    @SerializedName("EndDate")
    public String endDate;
    
    @SerializedName("CanAccess")
    public boolean canAccess;

    @SerializedName("StartDate")
    public String startDate;

    @SerializedName("IsActive")
    public boolean isActive;
}
