/*
 * A plain holder for a list of ContentModule objects under the "Modules" key. It has no code or
 * message.
 */
package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.rest.data.ContentModule;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TableOfContentsResponse {
    @SerializedName("Modules")
    public ArrayList<ContentModule> modules;
}
