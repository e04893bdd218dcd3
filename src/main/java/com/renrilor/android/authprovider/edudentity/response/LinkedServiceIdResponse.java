package com.renrilor.android.authprovider.edudentity.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Response from server that gets a Linked Service that has the service id
 */
public class LinkedServiceIdResponse extends Envelope {

    /**
     * A value that can represent the service id was unable to be found
     * or an error occurred.
     */
    public static final int INVALID_SERVICE_ID = -1;

    /* the data */
    @SerializedName("Data")
    private Data data;

    /**
     * This only retrieves the service id. If the actual service needs to be
     * retrieved another call needs to made based on this service id.
     * @return the service id that has been created
     */
    public int getServiceId() {
        // Data being absent is the only case that yields INVALID_SERVICE_ID. If Data is present
        // but lacks ServiceId, the int default 0 is returned instead.
        if (data != null) {
            return data.serviceId;
        } else {
            return INVALID_SERVICE_ID;
        }
    }

    @Override
    public String getBody() {
        // The JSON includes the inherited envelope fields and requestTimeStamp.
        return new Gson().toJson(this);
    }

    /**
     * The Gson key "ServiceId" must match the server's spelling. A mismatch leaves serviceId at 0.
     */
    static class Data {
        @SerializedName("ServiceId")
        int serviceId;
    }

}
