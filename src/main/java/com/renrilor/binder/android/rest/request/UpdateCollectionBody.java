package com.renrilor.binder.android.rest.request;

import com.renrilor.binder.android.rest.data.Collection;

/**
 * The editable part of a collection, sent as "name", "description", "type" and "colour".
 */
public class UpdateCollectionBody
{
    public String name;

    public String description;

    public String type;

    /**
     * Null when the body was built without one, and Gson then leaves the key out.
     */
    public String colour;

    public UpdateCollectionBody(String name, String description, String type)
    {
        this.name = name;
        this.description = description;
        this.type = type;
    }

    public UpdateCollectionBody(Collection c)
    {
        this(c.getName(), c.getDescription(), c.getType());
        this.colour = c.getColour();
    }
}
