/*
 * Holds user details mapped from JSON keys by Gson and converts them back to JSON, which toString
 * also returns. A missing HasValidCredentials key leaves the flag false.
 */
package com.renrilor.android.authprovider.edudentity.types;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * (Possibly) non-private user information.
 */
public class UserInfo {

    @SerializedName("UserIdentifierURI")
    private String userIdentifier;
    @SerializedName("Email")
    private String email;
    @SerializedName("FullName")
    private String userName;
    @SerializedName("HasValidCredentials")
    private boolean validCredentials;

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public boolean hasValidCredentials() {
        return validCredentials;
    }

    @Override
    public String toString() {
        // Printing the object gives its JSON form, which includes every field.
        return toJson();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static UserInfo fromJson(String json) {
        // Gson returns null for a null input string, so callers must handle a null result.
        return new Gson().fromJson(json, UserInfo.class);
    }

}
