package com.renrilor.android.authprovider.edudentity.task;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.OAuthResponse;
import com.renrilor.android.common.authprovider.UrlParameters;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * An abstract class that is the base type for all response types
 * returned from the server in the OAuth domain (ie queries to
 * the token endpoint).
 */
public abstract class OAuthTask {

    /**
     * Every grant posts to this one token endpoint.
     */
    protected static final String PATH = "/api/v2/oauth2/token";
    protected static final Gson sGson = new Gson();

    protected final EdudentityAuthenticationProvider authProvider;

    /**
     * The constructor is package-private, so grant types can only be declared in this package.
     */
    OAuthTask(final EdudentityAuthenticationProvider provider) {
        this.authProvider = provider;
    }

    /**
     * Each task should implement this method. The only restriction is to ensure it calls
     * {@code this} method and passes parameters to it, in order for this method to retry
     * if the call fails due to the client's skew.
     * @return the OAuth response made by a request
     * @throws IOException if the response/error fails to be read from either the response
     * or error stream
     */
    public abstract OAuthResponse execute() throws IOException;

    /**
     * Each call makes at most two requests: the first, plus one retry after a clock-skew
     * correction.
     */
    protected OAuthResponse execute(final String params) throws IOException {
        OAuthResponse response = getResponse(params);

        /* if failure */
        if (response != null && !response.success()) {
            // On this error the server sends its own time, in seconds, in error_description. Any
            // other error is returned without a retry.
            if (response.getError().equals("invalid_client")) {
                try {
                    // If the description is not a number, the retry is skipped and the first
                    // response is kept.
                    long serverTime = Long.parseLong(response.getDescription());
                    long localTime = System.currentTimeMillis() / 1000;
                    // Both times are in seconds. For example, server 1000 and local 1030 give a
                    // skew of -30.
                    long skew = serverTime - localTime;
                    authProvider.setSkew(skew);
                    // setSkew must run before this call, because getResponse signs a new URL on
                    // each call.
                    response = getResponse(params);
                } catch (NumberFormatException ignore) {}
            }
        }

        if (response == null) {
            throw new IOException("Empty response from server");
        }

        return response;
    }

    private OAuthResponse getResponse(final String params) throws IOException {
        final UrlParameters url = new UrlParameters(authProvider.getHost(), PATH, "POST");
        // The URL is signed before params is added, so the signature is over the path and method,
        // not the grant parameters.
        final UrlParameters signedUrl = authProvider.createSignedUrl(url);
        signedUrl.addQueryParam(params);
        // The grant parameters travel in the query string, so the POST is sent with a null body.
        final String body = UrlParamUtils.write(signedUrl, null);
        return sGson.fromJson(body, OAuthResponse.class);
    }
}
