package com.renrilor.android.common.authprovider;

import java.util.Map;

public interface AuthenticationProvider {

    /**
     * Logs out of authenticated access
     */
    void logout();

    /**
     * Determines if we are authenticated
     * @return true if the user is authenticated, false otherwise
     */
    boolean isAuthenticated();

    /**
     * Generate an unauthenticated Brightspace URL.
     * @param host          Host to generate the URL against.
     * @param route         Route to use for the URL.
     * @return              UrlParameters containing the information for the URL.
     */
    UrlParameters createUnauthenticatedUrl(String host, String route);

    /**
     * Generate an authenticated Brightspace URL
     * @param route         Route to use for the URL.
     * @param verb          Verb to use for the URL.
     * @param parameters    Parameters to use for the URL.
     * @return              UrlParameters containing the information for the URL.
     * @deprecated use {@link #createAuthenticatedUrl(UrlParameters)} instead
     */
    @Deprecated
    UrlParameters createAuthenticatedUrl(String route, String verb, Map<String,String> parameters);

    /**
     * Generate an authenticated Brightspace URL
     * @param verb          Verb to use for the URL.
     * @param route         Route to use for the URL.
     * @return              UrlParameters containing the information for the URL.
     */
    UrlParameters createAuthenticatedUrl(String verb, String route);

    /**
     * Generate an authenticated Brightspace URL with the given parameters
     * @param parameters the authenticated URL parameters to convert to an UrlParameters object
     * @return an UrlParameters class holding the provided parameters
     */
    UrlParameters createAuthenticatedUrl(UrlParameters parameters);
}
