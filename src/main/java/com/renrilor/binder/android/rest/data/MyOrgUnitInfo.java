package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * This class stores information about an org unit, and the user's access to that org unit.
 *
 */
public class MyOrgUnitInfo
{
    @SerializedName("Access")
    public OrgUnitAccess access;
    
    @SerializedName("OrgUnit")
    public OrgUnitInfo orgUnit;

    /**
     * @return the name of the org unit
     */
    @Override
    public String toString()
    {
        // This returns the org unit's name. orgUnit must be non-null.
        return this.orgUnit.name;
    }
}
