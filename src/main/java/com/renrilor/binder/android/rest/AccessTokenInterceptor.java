package com.renrilor.binder.android.rest;

import android.text.TextUtils;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;

import javax.inject.Inject;

import retrofit.RequestInterceptor;

/**
 * A {@link RequestInterceptor} that will add the access token to network requests
 */
public class AccessTokenInterceptor implements RequestInterceptor {

    /**
     * Name of the query parameter; the token is sent in the request URL rather than in a header.
     */
    private static final String ACCESS_TOKEN = "access_token";

    private final EdudentityAuthenticationProvider mProvider;


    @Inject
    public AccessTokenInterceptor(final EdudentityAuthenticationProvider provider) {
        mProvider = provider;
    }

    // Add an access token query parameter to the request.
    @Override
    public void intercept(final RequestFacade request) {
        // Requests go out unchanged when not authenticated or when the token is empty, so no blank
        // access_token parameter is ever added.
        if (mProvider.isAuthenticated()) {
            final String token = mProvider.getToken();
            if (!TextUtils.isEmpty(token)) {
                request.addQueryParam(ACCESS_TOKEN, token);
            }
        }
    }
}
