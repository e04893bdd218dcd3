/*
 * Bulk request body that lists annotation changes under "bulklist", each item pairing an action
 * with an annotation request. createOrUpdate builds a "post" item carrying date, id and data.
 * delete builds a "delete" item with only date and id, so its data stays null.
 */
package com.renrilor.binder.android.rest.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PutAnnotationsBody
{
    /**
     * Left null until the caller assigns a list; no constructor creates it.
     */
    @SerializedName("bulklist")
    public ArrayList<Item> items;

    public static class Item
    {
        public static final String ACTION_POST = "post";
        public static final String ACTION_DELETE = "delete";

        public String action;

        @SerializedName("request")
        public PutAnnotation annotation;

        public static Item createOrUpdate(long dateAdded, String guid, String data)
        {
            Item item = new Item();
            item.action = ACTION_POST;
            item.annotation = new PutAnnotation();
            item.annotation.dateAdded = dateAdded;
            item.annotation.guid = guid;
            item.annotation.data = data;
            return item;
        }

        public static Item delete(long dateAdded, String guid)
        {
            Item item = new Item();
            item.action = ACTION_DELETE;
            item.annotation = new PutAnnotation();
            item.annotation.dateAdded = dateAdded;
            item.annotation.guid = guid;
            return item;
        }

    }

    public static class PutAnnotation
    {
        @SerializedName("dateadded")
        public long dateAdded;

        @SerializedName("annotationid")
        public String guid;

        @SerializedName("annotationdata")
        public String data;

        /**
         * The factory methods rely on this empty constructor and fill the public fields
         * afterwards.
         */
        public PutAnnotation()
        {

        }
    }
}
