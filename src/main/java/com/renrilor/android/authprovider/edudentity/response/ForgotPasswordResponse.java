package com.renrilor.android.authprovider.edudentity.response;

import com.google.gson.Gson;

/**
 * Response from forgot password. This is usually an empty data object
 * The only time it isn't is if there was an error.
 */
public class ForgotPasswordResponse extends Envelope {
    /* The type of the data object is not known, so it is held as a plain object */
    private Object Data;

    /**
     * @return this response serialized as JSON
     */
    public String getBody() {
        // Gson also writes the inherited Status, SubStatus, Message and requestTimeStamp fields.
        return new Gson().toJson(this);
    }
}
