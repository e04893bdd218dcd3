/*
 * Maps an envelope whose Data object is a Session, leaving success and failure details to
 * Envelope.
 */
package com.renrilor.android.authprovider.edudentity.response;

import com.renrilor.android.authprovider.edudentity.types.Session;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Response from server for a session request
 */
public class SessionResponse extends Envelope {

    /* The session value */
    @SerializedName("Data")
    private Session mSession;

    public Session getSession() {
        // Null if the envelope carried no Data.
        return mSession;
    }

    @Override
    public String getBody() {
        return new Gson().toJson(this);
    }

}
