package com.renrilor.android.authprovider.edudentity.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OAuthResponse extends Response {

    /* only present if call is a success */
    @SerializedName("access_token")
    private String accessToken;

    /* only present if call is a success */
    @SerializedName("token_type")
    private String tokenType;

    /* only present if call is a success */
    @SerializedName("expires_in")
    private long tokenExpiry;

    /* only present if call is a success */
    @SerializedName("refresh_token")
    private String refreshToken;

    /* only present if call is a success */
    private String scope;

    /* only present if call is a success */
    @SerializedName("edudentity_refresh_token_expires_in")
    private long refreshTokenExpiry;

    /* only present if call is a failure */
    private String error;

    /* only present if call is a failure */
    @SerializedName("error_description")
    private String description;

    /**
     * The success-only fields stay null, or 0 for the long fields, when the call failed.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * Convert ttl (time to live) into a timestamp to live.
     * It is in milliseconds (ttl is in seconds).
     * @return time stamp in milliseconds
     */
    public long getTokenExpiry() {
        // expires_in is in seconds and is scaled to milliseconds, then added to the local creation
        // time. For example, 3600 s with a timestamp T gives T + 3,600,000. A missing expires_in
        // gives exactly T.
        return getRequestTimeStamp() + (tokenExpiry * 1000);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Convert ttl into a timestamp of when it is to be expired.
     * It is in milliseconds (ttl is in seconds).
     * @return time stamp in milliseconds
     */
    public long getRefreshTokenExpiry() {
        // This uses the same conversion as getTokenExpiry. A missing value gives the creation
        // timestamp, which is already expired.
        return getRequestTimeStamp() + (refreshTokenExpiry * 1000);
    }

    @Override
    public String getBody() {
        // The JSON also holds the access and refresh tokens, plus requestTimeStamp.
        return new Gson().toJson(this);
    }

    /**
     * A response is a success if there IS NO error in the message
     */
    @Override
    public boolean success() {
        // A null or empty error counts as success, so a body with no token fields but no error
        // also passes.
        return ((error == null) || (error.length() == 0));
    }


    public String getError() {
        return error;
    }

    public String getDescription() {
        return description;
    }
}
