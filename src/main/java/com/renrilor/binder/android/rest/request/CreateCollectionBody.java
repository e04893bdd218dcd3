/*
 * Request body for creating a collection. It adds the new collection's own id and its parent id to
 * the name, description and type set by the update body. Gson serializes the two new fields as
 * "id" and "parentid".
 */
package com.renrilor.binder.android.rest.request;

import com.renrilor.binder.android.rest.data.Collection;
import com.google.gson.annotations.SerializedName;

public class CreateCollectionBody extends UpdateCollectionBody
{
    @SerializedName("id")
    public String guid;

    @SerializedName("parentid")
    public String parentGuid;

    public CreateCollectionBody(String guid, String parentGuid, String name, String description, String type)
    {
        super(name, description, type);
        this.guid = guid;
        this.parentGuid = parentGuid;
    }

    public CreateCollectionBody(Collection c)
    {
        super(c);
        this.guid = c.getGuid();
        this.parentGuid = c.getParentGuid();
    }
}
