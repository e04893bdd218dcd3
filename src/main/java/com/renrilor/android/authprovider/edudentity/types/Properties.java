package com.renrilor.android.authprovider.edudentity.types;

import com.google.gson.annotations.SerializedName;

/**
 * One name/value property of a linked service, sent and read as {"Name": ..., "Value": ...}.
 */
public class Properties {

    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;

    public Properties(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
