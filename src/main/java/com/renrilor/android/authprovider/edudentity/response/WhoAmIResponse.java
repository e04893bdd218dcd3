package com.renrilor.android.authprovider.edudentity.response;

import com.renrilor.android.authprovider.edudentity.types.UserInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Response from server for a Who Am I call
 */
public class WhoAmIResponse extends Envelope {

    /* The user info */
    @SerializedName("Data")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        // This is null when the response has no Data.
        return userInfo;
    }

    @Override
    public String getBody() {
        // The JSON includes the inherited envelope fields and requestTimeStamp.
        return new Gson().toJson(this);
    }
}
