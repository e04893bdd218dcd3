/*
 * Holds a failed-login JSON body, whose error and error_description fields Gson fills and writes
 * by field name, so renaming a field changes the JSON key it matches.
 */
package com.renrilor.android.edudentity;

import com.google.gson.Gson;

/**
 * LoginFailedResponse class declaration
 *
 * @deprecated
 * Represents the JSON response to a failed login.
 */
@Deprecated
public class LoginFailedResponse {

    private String error;
    private String error_description;

    public LoginFailedResponse() {
    }

    /**
     * A new Gson is made on each call; malformed JSON makes Gson throw its own
     * JsonSyntaxException.
     */
    public static LoginFailedResponse fromJson(String json) {
        Gson gson = new Gson();
        LoginFailedResponse failedResponse = gson.fromJson(json, LoginFailedResponse.class);
        return failedResponse;
    }

    public String getJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }

}
