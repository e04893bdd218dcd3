/*
 * Maps an envelope whose Data object is one LinkedService, with status and success from Envelope.
 */
package com.renrilor.android.authprovider.edudentity.response;

import com.renrilor.android.authprovider.edudentity.types.LinkedService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Response from server that gets a Linked Service
 */
public class LinkedServiceResponse extends Envelope {
    @SerializedName("Data")
    private LinkedService service;

    public LinkedService getService() {
        return service;
    }

    @Override
    public String getBody() {
        // Rebuilds JSON from the parsed fields rather than returning the raw server text.
        return new Gson().toJson(this);
    }
}
