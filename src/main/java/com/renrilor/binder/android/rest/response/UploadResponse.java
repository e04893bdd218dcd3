/*
 * Response to an upload. It keeps the code as a string and checks for QUOTA_EXCEEDED by string
 * comparison, not through an enum.
 */
package com.renrilor.binder.android.rest.response;

import com.google.gson.annotations.SerializedName;

public class UploadResponse extends BaseResponse {

    private Data data;

    public UploadResponse() {
    }

    public boolean isQuotaExceeded() {
        return "QUOTA_EXCEEDED".equals(getCodeString());
    }

    /**
     * Throws NullPointerException when the body had no data object.
     */
    public String getGuid() {
        return this.data.guid;
    }

    public String getVersion() {
        return this.data.version;
    }

    private static class Data {
        @SerializedName("id")
        private String guid;
        private String version;
    }
}
