/*
 * Maps an envelope whose Data is a JSON array of LinkedService objects, read by Gson into a List.
 */
package com.renrilor.android.authprovider.edudentity.response;

import com.renrilor.android.authprovider.edudentity.types.LinkedService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response from server that gets linked services
 */
public class LinkedServicesListResponse extends Envelope {
    @SerializedName("Data")
    private List<LinkedService> services;

    public List<LinkedService> getServices() {
        // Null when Data was absent from the JSON, so callers check before iterating.
        return services;
    }

    @Override
    public String getBody() {
        return new Gson().toJson(this);
    }
}
