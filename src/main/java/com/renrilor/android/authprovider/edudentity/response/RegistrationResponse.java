/*
 * Maps a registration envelope whose Data holds a SessionId and SessionKey pair; with no getters,
 * they surface only through the JSON from getBody.
 */
package com.renrilor.android.authprovider.edudentity.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RegistrationResponse extends Envelope {
    @SerializedName("Data")
    private Data data;

    @Override
    public String getBody() {
        return new Gson().toJson(this);
    }

    private static class Data {
        @SerializedName("SessionId")
        String sessionId;
        @SerializedName("SessionKey")
        String sessionKey;
    }

}
