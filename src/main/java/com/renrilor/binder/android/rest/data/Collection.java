package com.renrilor.binder.android.rest.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.UUID;

/**
 * Colleciton included in a query request.
 * 
 */
public class Collection
{
    /** Type of this object */
    public static final String TYPE = "collection";

    /** GUID of this colleciton */
    @SerializedName("id")
    private String guid;

    /** GUID of parent collection or empty to indicate collection is top-level */
    @SerializedName("parentid")
    private String parentGuid;

    /** Type of Object */
    private String type;

    /** User-assigned name for collection */
    private String name;

    /** User-assigned description for collection */
    private String description;

    /** Has this colleciton been deleted */
    private boolean deleted;

    /** User-assigned colour being displayed for collection icon */
    private String colour;

    /** Modification date of collection, in millis */
    private long modified;

    /**
     * Constructor
     */
    private Collection()
    {
    }

    /**
     * @return the guid
     */
    public String getGuid()
    {
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    /**
     * @return the parentGuid
     */
    public String getParentGuid()
    {
        return parentGuid;
    }

    /**
     * @param parentGuid the parentGuid to set
     */
    public void setParentGuid(String parentGuid)
    {
        this.parentGuid = parentGuid;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        // Null and empty names both come back as "", so callers and toContentValues never see a
        // null name.
        if (!TextUtils.isEmpty(name))
        {
            return name;
        }
        else
        {
            return "";
        }
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the deleted
     */
    public boolean isDeleted()
    {
        return deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    /**
     * @return the colour
     */
    public String getColour()
    {
        return colour;
    }

    /**
     * @param colour the colour to set
     */
    public void setColour(String colour)
    {
        this.colour = colour;
    }

    /**
     * @return the modified
     */
    public long getModified()
    {
        return modified;
    }

    /**
     * @param modified the modified to set
     */
    public void setModified(long modified)
    {
        this.modified = modified;
    }

    /**
     * @return content values holding all data from this object
     */
    public ContentValues toContentValues()
    {
        return toContentValues(this);
    }

    /**
     * @param other the content
     * @return a new Collection object created from the content object
     */
    public static Collection fromContent(Content other)
    {
        // Content has no modified field, so the returned Collection keeps modified at 0.
        Collection newCollection = new Collection();

        // Only fields a collection shares with Content are copied. Document-only fields such as
        // mime or drm are ignored.
        newCollection.guid = other.guid;
        newCollection.parentGuid = other.parentGuid;
        newCollection.name = other.name;
        newCollection.description = other.description;
        newCollection.type = other.type;
        newCollection.colour = other.colour;
        newCollection.deleted = other.deleted;

        return newCollection;
    }

    /**
     * Populate a ContentValues with the data from a Collection
     * 
     * @param collection The collection to get values from
     * @returns a ContentValues populated from the collection
     */
    public static ContentValues toContentValues(Collection collection)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("guid", collection.getGuid());
        // An empty or null parent GUID is written as SQL NULL, which marks the collection as
        // top-level.
        if (TextUtils.isEmpty(collection.getParentGuid()))
        {
            contentValues.putNull("parent_guid");
        }
        else
        {
            contentValues.put("parent_guid", collection.getParentGuid());
        }
        contentValues.put("name", collection.getName());
        contentValues.put("type", collection.getType());
        String curDescription = collection.getDescription();
        // An empty description is stored as NULL rather than "".
        if (TextUtils.isEmpty(curDescription))
        {
            contentValues.putNull("description");
        }
        else
        {
            contentValues.put("description", curDescription);
        }
        contentValues.put("type", collection.getType());
        contentValues.put("colour", collection.getColour());
        // The modified column always gets the current clock time at conversion, whatever
        // getModified() holds. Converting the same object twice yields different values.
        contentValues.put("modified", Calendar.getInstance().getTimeInMillis());
        contentValues.put("deleted", collection.isDeleted());

        return contentValues;
    }

    /**
     * Builder to create Collection objects
     */
    public static class Builder
    {
        private String guid;
        private String parentGuid;
        private String name;
        private String description;
        private String type;
        private String colour;
        private boolean deleted;
        private long modified;

        /**
         * Constructor -- minimum requirement for a Collection
         * 
         * @param name collection name
         */
        public Builder(String name)
        {
            // guid, parentGuid and type stay null here until build() fills the missing ones.
            this.name = name;
        }

        /**
         * Constructor -- minimum requirement for a Collection
         * 
         * @param name collection name
         * @param description collection description
         */
        public Builder(String name, String description)
        {
            this.name = name;
            this.description = description;
        }

        /**
         * @param guid the guid to set
         */
        public Builder setGuid(String guid)
        {
            this.guid = guid;
            return this;
        }

        /**
         * @param parentGuid the parent Guid to set (or null if no parent)
         */
        public Builder setParentGuid(String parentGuid)
        {
            this.parentGuid = parentGuid;
            return this;
        }

        /**
         * @param description the description to set
         */
        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        /**
         * @param colour the collection colour to set
         */
        public Builder setColour(String colour)
        {
            this.colour = colour;
            return this;
        }

        /**
         * @param deleted "true" if the collection is deleted
         */
        public Builder setDeleted(boolean deleted)
        {
            this.deleted = deleted;
            return this;
        }

        /**
         * @return Collection object built from parms
         */
        public Collection build()
        {
            Collection newCollection = new Collection();

            // The generated GUID is written back to the builder. A second build() on the same
            // builder therefore reuses that GUID instead of making a new one.
            if (TextUtils.isEmpty(guid))
            {
                this.guid = UUID.randomUUID().toString();
            }
            // The builder has no setter for type, so every built Collection ends up with type
            // equal to TYPE.
            if (TextUtils.isEmpty(type) || !type.equals(TYPE))
            {
                this.type = TYPE;
            }

            // The builder's modified field is never set or copied, so a built Collection has
            // modified 0.
            newCollection.guid = this.guid;
            newCollection.parentGuid = this.parentGuid;
            newCollection.name = this.name;
            newCollection.description = this.description;
            newCollection.type = this.type;
            newCollection.colour = this.colour;
            newCollection.deleted = this.deleted;

            return newCollection;
        }
    }

}
