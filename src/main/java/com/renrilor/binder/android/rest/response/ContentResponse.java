/*
 * Holds a content list from the JSON key "data" and a timestamp. It has its own
 * SUCCESS/FULL_SYNC_REQUIRED code set.
 */
package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.rest.data.Content;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentResponse extends BaseResponse {

    public static enum Code implements BaseResponse.BaseCode {
        SUCCESS, FULL_SYNC_REQUIRED
    }

    @Override
    public Code getCode() throws UnexpectedCodeException {
        try {
            return Code.valueOf(getCodeString());
        } catch (IllegalArgumentException e) {
            throw new UnexpectedCodeException();
        } catch (NullPointerException e) {
            throw new UnexpectedCodeException();
        }
    }

    /**
     * Stays 0 if the body has no timestamp, since a primitive field keeps its default.
     */
    private long timestamp;
    @SerializedName("data")
    private List<Content> contentList;

    public long getTimestamp() {
        return this.timestamp;
    }

    public List<Content> getContentList() {
        return this.contentList;
    }

}
