/*
 * Describes one module in a tree of course content: each module holds a list of child modules and
 * a list of topics, and takes its title from ContentItem.
 */
package com.renrilor.binder.android.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContentModule extends ContentItem
{
    @SerializedName("ModuleId")
    long id;

    @SerializedName("Modules")
    public ArrayList<ContentModule> modules;

    @SerializedName("Topics")
    public ArrayList<ContentTopic> topics;
}
