/*
 * Holds a page index and a page timestamp, mapped from snake_case JSON keys. Both read as zero
 * when the keys are missing.
 */
package com.renrilor.binder.android.rest.response;

import com.google.gson.annotations.SerializedName;

public class UpdatePageStateResponse extends BaseResponse {

    @SerializedName("page_index")
    private int page;
    @SerializedName("page_timestamp")
    private long timeStamp;

    public UpdatePageStateResponse() {

    }

    public int getPage() {
        return this.page;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }
}
