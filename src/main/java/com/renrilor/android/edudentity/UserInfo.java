package com.renrilor.android.edudentity;

import com.google.gson.Gson;

/*
 * Objects of this class must be de/serializable using GSON.
 */
@Deprecated
public class UserInfo {
    private String UserIdentifierURI;
    private String Email;
    private String FullName;
    private boolean HasValidCredentials;
    
    static public UserInfo fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, UserInfo.class);
    }
    public String getJson() {
        return new Gson().toJson(this);
    }
    // provide read-only access to values (setters are unecessary--gson can
    // access private members)
    public String getUserIdentifierURI() {
        return UserIdentifierURI;
    }

    public String getEmail() {
        return Email;
    }

    public String getFullName() {
        return FullName;
    }

    public boolean hasValidCredentials() {
        return HasValidCredentials;
    }

}
