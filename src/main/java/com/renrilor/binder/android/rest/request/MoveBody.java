/*
 * Request body that moves several items under one parent. Gson serializes it as
 * {"move":[{"id":...,"parentid":...}]}, with one entry per id in input order and the same parent
 * id repeated in every entry.
 */
package com.renrilor.binder.android.rest.request;

import com.google.gson.annotations.SerializedName;

public class MoveBody
{
    @SerializedName("move")
    private final Item[] items;

    public MoveBody(String[] guids, String parentGuid)
    {
        items = new Item[guids.length];
        for (int i=0; i<guids.length; i++)
        {
            items[i] = new Item(guids[i], parentGuid);
        }
    }

    private static class Item
    {
        @SerializedName("id")
        private final String guid;

        @SerializedName("parentid")
        private final String parentGuid;

        public Item(String guid, String parentGuid)
        {
            this.guid = guid;
            this.parentGuid = parentGuid;
        }
    }
}
