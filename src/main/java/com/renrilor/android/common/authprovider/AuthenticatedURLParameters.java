package com.renrilor.android.common.authprovider;

import java.util.Map;

/**
 * A class that encapsulates all the pieces needed to create an
 * authenticated URL to feed into HTTPURLConnection or similar.
 * @deprecated use {@link UrlParameters} instead.
 */
@Deprecated
public interface AuthenticatedURLParameters {

    /**
     * Gets the current host in use
     * @return the host
     */
    String getHost();

    /**
     * Gets the route to use
     * @return the route
     */
    String getRoute();

    /**
     * Gets the verb in use ("GET", "POST", "PUT", etc.)
     * @return the verb
     */
    String getVerb();

    /**
     * Gets a copy of the query parameters
     * @return an array of query parameters, applied in order
     */
    String[] getQueryParams();

    /**
     * Returns a copy of the headers
     * @return a map of the headers
     */
    Map<String,String> getHeaders();

    /**
     * Adds the given query parameter
     * @param queryParam the parameter, in the format "PARAM=VALUE"
     */
    void addQueryParam(String queryParam);

    /**
     * Adds the given header
     * @param headerName the name of the header
     * @param headerValue the value of the header
     */
    void addHeader(String headerName, String headerValue);

    /**
     * Adds the given headers (overwrites existing headers with the same name)
     * @param headers a map of headers
     */
    void addHeaders(Map<String,String> headers);
}
