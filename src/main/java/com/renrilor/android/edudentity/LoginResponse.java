/*
 * Holds a successful login JSON body and converts it with Gson, which maps each private field to
 * the JSON key of the same name, such as access_token or edudentity_refresh_token_expires_in.
 * Renaming a field breaks that mapping.
 */
package com.renrilor.android.edudentity;

import com.google.gson.Gson;

/**
 * LoginResponse class declaration
 *
 * @deprecated
 * Represents the JSON response to a successful login.
 */
@Deprecated
public class LoginResponse {

    private String access_token;
    /**
     * An int rather than a boxed type, so a missing key reads as 0, not null.
     */
    private int expires_in;
    private String token_type;
    private String refresh_token;
    private String scope;
    private int edudentity_refresh_token_expires_in;

    public LoginResponse() {
    }

    public static LoginResponse fromJson(String json) {
        Gson gson = new Gson();
        LoginResponse response = gson.fromJson(json, LoginResponse.class);
        return response;
    }

    public String getJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getTokenType() {
        return token_type;
    }

    /**
     * Returns the raw expires_in value as parsed, or 0 if the key was absent.
     */
    public int getTokenExpirySeconds() {
        return expires_in;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Returns edudentity_refresh_token_expires_in as parsed, or 0 if the key was absent.
     */
    public int getRefreshTokenExpirySeconds() {
        return edudentity_refresh_token_expires_in;
    }

}
