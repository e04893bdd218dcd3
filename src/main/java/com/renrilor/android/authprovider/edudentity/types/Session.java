/*
 * Holds the session fields that Gson reads from JSON responses; the field names map to the JSON
 * keys. There are no setters, so any key missing from the JSON stays null.
 */
package com.renrilor.android.authprovider.edudentity.types;

import com.google.gson.annotations.SerializedName;

/**
 * Session information returned from various JSON requests.
 */
public class Session {
    @SerializedName("UserIdentifierURI")
    private String mUserIdentifier;
    @SerializedName("SessionId")
    private String mSessionId;
    @SerializedName("SessionKey")
    private String mSessionKey;

    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getSessionKey() {
        return mSessionKey;
    }
}
