/*
 * A generic page of items with a paging header, using PascalCase JSON keys. It does not extend
 * BaseResponse, so it carries no code or message.
 */
package com.renrilor.binder.android.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedResponse<ITEM_DTO> {
    public static class PagingHeader {
        @SerializedName("Bookmark")
        public String bookmark;
        @SerializedName("HasMoreItems")
        public boolean hasMoreItems;
    }

    @SerializedName("PagingInfo")
    public PagingHeader pagingHeader;
    @SerializedName("Items")
    public ArrayList<ITEM_DTO> items;
}
