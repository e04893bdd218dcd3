/*
 * Body reporting the page a reader is on for one content item, sent by Gson as contentid,
 * page_index and page_timestamp.
 */
package com.renrilor.binder.android.rest.request;

import com.google.gson.annotations.SerializedName;

public class UpdatePageStateBody
{
    @SerializedName("contentid")
    public String mGuid;

    @SerializedName("page_index")
    public int mPage;

    @SerializedName("page_timestamp")
    public long mTimeStamp;

    public UpdatePageStateBody(String guid, int page, long timeStamp)
    {
        mGuid = guid;
        mPage = page;
        mTimeStamp = timeStamp;
    }
}
