/*
 * Fetches and accepts the terms of service through two tasks that use authenticated URLs from the
 * provider. Get reads the terms with a GET, and Accept posts with no body. Both parse the response
 * text into a TosResponse with one shared Gson instance.
 */
package com.renrilor.android.authprovider.edudentity.task;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.TosResponse;
import com.renrilor.android.common.authprovider.UrlParameters;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Functionality for the terms of service.
 */
public class TermsOfService {

    // Requests
    private static final String PATH_TOS                = "/api/v2/tos";
    private static final String PATH_ACCEPT             = "/api/v2/tos/accept";

    private static final Gson sGson = new Gson();

    /**
     * Private constructor, since the class only groups the two tasks and their paths.
     */
    private TermsOfService() { }

    /**
     * A task to accept the terms of service.
     */
    public static class Accept extends EdudentityTask<TosResponse> {

        public Accept(EdudentityAuthenticationProvider authProvider) {
            super(authProvider);
        }

        @Override
        protected TosResponse getResponse() throws IOException {
            UrlParameters params =
                    authProvider.createAuthenticatedUrl(PATH_ACCEPT, "POST");

            // A null body sends a zero-length POST, because write takes its empty-body branch and
            // just connects.
            String json = UrlParamUtils.write(params, null);

            return sGson.fromJson(json, TosResponse.class);
        }
    }

    /**
     * A task to get the terms of service.
     */
    public static class Get extends EdudentityTask<TosResponse> {

        public Get(EdudentityAuthenticationProvider authProvider) {
            super(authProvider);
        }

        @Override
        protected TosResponse getResponse() throws IOException {
            UrlParameters params =
                    authProvider.createAuthenticatedUrl(PATH_TOS, "GET");

            return sGson.fromJson(UrlParamUtils.read(params), TosResponse.class);
        }
    }

}
