package com.renrilor.android.authprovider.edudentity.response;

import com.google.gson.Gson;

public class OAuthError extends OAuthResponse {

    /**
     * The types of errors that can be returned when querying a token endpoint.
     */
    public enum Codes {
        /**
         * The constant names are spelled exactly as the wire error strings, so
         * Codes.valueOf(getError()) works. Renaming one breaks that lookup, and valueOf throws
         * IllegalArgumentException for any string not listed.
         */
        invalid_request,
        invalid_client,
        invalid_grant,
        unauthorized_client,
        unsupported_grant_type,
        invalid_scope,
        user_must_accept_service_agreement,
        email_already_registered,
        credentials_locked
    }

    /**
     * An error response is never a success
     */
    @Override
    public boolean success() {
        // This overrides the error-field test in OAuthResponse, so this type fails even if error
        // is empty.
        return false;
    }

    @Override
    public String getBody() {
        // The JSON includes requestTimeStamp and the fields inherited from OAuthResponse.
        return new Gson().toJson(this);
    }

}
