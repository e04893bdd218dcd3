/*
 * Maps an envelope whose Data object is the TermsOfService, with status and success checks from
 * Envelope.
 */
package com.renrilor.android.authprovider.edudentity.response;

import com.renrilor.android.authprovider.edudentity.types.TermsOfService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TosResponse extends Envelope {

    @SerializedName("Data")
    private TermsOfService termsOfService;

    public TermsOfService getTermsOfService() {
        return termsOfService;
    }

    @Override
    public String getBody() {
        // Serializes the parsed fields back to JSON.
        return new Gson().toJson(this);
    }
}
