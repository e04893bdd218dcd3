/*
 * Base type that carries the "Title" field shared by module and topic records.
 */
package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

public class ContentItem
{
    @SerializedName("Title")
    public String title;
}
