package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.rest.data.Tag;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Uses the base getCode, so only SUCCESS and FAILURE resolve.
 */
public class TagResponse extends BaseResponse {

    /**
     * Null when the JSON has no "data" key.
     */
    @SerializedName("data")
    List<Tag> tagList;

    public TagResponse() {
        // The Gson parser will populate the fields of this object, we only need a default constructor
    }

    public List<Tag> getTagList() {
        return tagList;
    }

}
