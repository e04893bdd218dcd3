/*
 * Holds the list of supported MIME types, mapped from the JSON key "data". Code handling is
 * inherited unchanged.
 */
package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.rest.data.SupportedMimeType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MimesResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<SupportedMimeType> supportedMimeTypes;

    public MimesResponse() {
    }

    /**
     * Returns the stored list itself, so edits by callers change this response.
     */
    public ArrayList<SupportedMimeType> getSupportedMimeTypes() {
        return supportedMimeTypes;
    }
}
