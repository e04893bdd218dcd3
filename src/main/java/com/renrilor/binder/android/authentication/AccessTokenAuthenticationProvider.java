package com.renrilor.binder.android.authentication;

import android.net.Uri;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.common.authprovider.AuthenticationProvider;
import com.renrilor.android.common.authprovider.UrlParameters;

import java.util.Locale;
import java.util.Map;

/**
 * Implementation of an AuthenticationProvider that uses the edudentity access token to generate authenticated URLs
 */
public class AccessTokenAuthenticationProvider implements AuthenticationProvider {

    private String mHost;

    private EdudentityAuthenticationProvider mEdudentityProvider;

    /**
     * Creates a new instance
     * @param host the host
     * @param edudentityProvider the edudentity authentication provider
     */
    public AccessTokenAuthenticationProvider(String host, EdudentityAuthenticationProvider edudentityProvider) {
        this.mHost = host;
        this.mEdudentityProvider = edudentityProvider;
    }

    /**
     * Return the host.
     * @return host
     */
    public String getHost() {
        return mHost;
    }

    /**
     * Sets the host
     * @param host the host
     */
    public void setHost(String host) {
        mHost = host;
    }

    /**
     * Create an unauthenticated url
     * @param subdomain subdomain partial url
     * @param path the path
     * @return UrlParameters
     */
    @Override
    public UrlParameters createUnauthenticatedUrl(String subdomain, String path) {
        return new UrlParameters(mHost, subdomain, path);
    }

    /**
     * Create an authenticated url
     * @param subdomain subdomain partial url
     * @param path the path
     * @return UrlParameters
     */
    @Override
    public UrlParameters createAuthenticatedUrl(String subdomain, String path) {
        UrlParameters params = createUnauthenticatedUrl(subdomain, path);
        return createAuthenticatedUrl(params);
    }

    /**
     * Create an authenticated url
     * @param subdomain subdomain partial url
     * @param path the path
     * @param additionalHeaders the additional headers
     * @return UrlParameters
     */
    @Override
    public UrlParameters createAuthenticatedUrl(String subdomain, String path, Map<String, String> additionalHeaders) {
        UrlParameters params = createUnauthenticatedUrl(subdomain, path);
        // The extra headers are added to the new parameters before the token query parameter is
        // attached.
        params.addHeaders(additionalHeaders);
        return createAuthenticatedUrl(params);
    }

    /**
     * Create an authenticated url
     * @param parameters the url parameters to authenticate
     * @return UrlParameters
     */
    @Override
    public UrlParameters createAuthenticatedUrl(UrlParameters parameters) {
        // When not authenticated the parameters come back unchanged, so callers get an
        // unauthenticated URL without any error. The same instance is modified and returned.
        final String token = isAuthenticated() ? mEdudentityProvider.getToken() : null;
        if(token != null){
            // Locale.US keeps the formatting independent of the device locale. The token is
            // appended as a query parameter, not as a header.
            String accessTokenParameter = String.format(Locale.US, "access_token=%s", Uri.encode(token));
            parameters.addQueryParam(accessTokenParameter);
        }
        return parameters;
    }

    /**
     * Return if the user is authenticated.
     * @return the authenticated status
     */
    @Override
    public boolean isAuthenticated() {
        // logout() nulls the provider and nothing sets it again, so after logout this instance
        // always reports unauthenticated.
        if(mEdudentityProvider != null){
            return mEdudentityProvider.isAuthenticated();
        }
        return false;
    }

    /**
     * Logout the user.
     */
    @Override
    public void logout() {
        if (mEdudentityProvider != null) {
            mEdudentityProvider.logout();
        }
        // From here on createAuthenticatedUrl adds no token, even if the underlying provider logs
        // in again.
        mEdudentityProvider = null;
    }
}
