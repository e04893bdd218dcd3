package com.renrilor.android.authprovider.edudentity.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Response from server for a verify credentials call
 */
public class VerifyResponse extends Envelope {

    /* The data object of the response, held as a plain object */
    @SerializedName("Data")
    private Object mData;

    @Override
    public String getBody() {
        // Data has no type, so Gson keeps it as generic maps and lists and writes it back
        // unchanged here.
        return new Gson().toJson(this);
    }
}
