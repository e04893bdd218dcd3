/*
 * Request body that Gson serializes as {"delete":[{"id":...}, ...]}, with one item per given id in
 * input order; an empty array gives an empty delete list.
 */
package com.renrilor.binder.android.rest.request;

import com.google.gson.annotations.SerializedName;

public class DeleteBody
{
    @SerializedName("delete")
    private final Item[] items;

    public DeleteBody(String[] guids)
    {
        items = new Item[guids.length];
        for (int i=0; i<guids.length; i++)
        {
            items[i] = new Item(guids[i]);
        }
    }

    private static class Item
    {
        @SerializedName("id")
        private final String guid;

        public Item(String guid)
        {
            this.guid = guid;
        }
    }
}
