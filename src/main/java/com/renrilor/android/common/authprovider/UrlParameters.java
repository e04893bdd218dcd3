/*
 * Mutable description of one HTTP request, a host, route and verb plus ordered query parameters
 * and headers, which createConnection turns into an HttpURLConnection. The host can be changed
 * after construction, but the route and verb cannot. Callers build the object, add parameters and
 * headers in any order, and then call createConnection. The copy constructor lets a template be
 * reused without later additions leaking back into it.
 */
package com.renrilor.android.common.authprovider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents the parameters for a URL
 */
public class UrlParameters implements AuthenticatedURLParameters {

    // May be changed.
    private String host;
    // Shouldn't be changed.
    private final String route;
    private final String verb;

    // Additional
    private Set<String> queryParams;
    private Map<String, String> headers;

    public UrlParameters(String host, String url, String verb) {
        this.host = host;
        this.route = url;
        this.verb = verb;
        // Insertion order is kept, so parameters appear in the query string in the order they were
        // added, and adding the exact same "a=1" string twice keeps only one copy.
        this.queryParams = new LinkedHashSet<>();
        this.headers = new LinkedHashMap<>();
    }

    /**
     * Re-constructs the given parameters, deep-copying the fields (so making further changes to
     * the copied object don't alter the properties of the parent)
     * @param parameters the parameters to copy
     */
    public UrlParameters(UrlParameters parameters) {
        this.host = parameters.host;
        this.route = parameters.route;
        this.verb = parameters.verb;
        // New collections are built here, so adding to the copy leaves the source's parameters and
        // headers unchanged. The strings themselves are immutable and are shared.
        this.queryParams = new LinkedHashSet<>(parameters.queryParams);
        this.headers = new LinkedHashMap<>(parameters.headers);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String serverUrl) {
        this.host = serverUrl;
    }

    public String getRoute() {
        return route;
    }

    public String getVerb() {
        return verb;
    }

    public String[] getQueryParams() {
        // Returns a fresh array, so writing into it does not alter this object.
        return queryParams.toArray(new String[queryParams.size()]);
    }

    public Map<String, String> getHeaders() {
        // Returns a copy, so changes to the returned map are not seen here; use addHeader to
        // change headers.
        return new LinkedHashMap<>(headers);
    }

    public void addQueryParam(String param) {
        queryParams.add(param);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Entries whose names are already present replace the existing values.
     */
    public void addHeaders(Map<String, String> headersMap){
        headers.putAll(headersMap);
    }

    /**
     * Creates a connection from this UrlParameter.
     * @return A HttpURLConnection from the options in this parameter.
     * @throws IOException if the connection can't be opened
     */
    public HttpURLConnection createConnection() throws IOException {
        String serverUrl = getHost();
        String url = getRoute();
        String verb = getVerb();
        String[] queryParameters = getQueryParams();
        Map<String, String> headers = getHeaders();

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serverUrl);

        // Both host and route must be non-empty, otherwise charAt throws
        // StringIndexOutOfBoundsException.
        char lastServerChar = serverUrl.charAt(serverUrl.length() - 1);
        char firstUrlChar = url.charAt(0);
        if(lastServerChar != '/' && firstUrlChar != '/') {
            urlBuilder.append('/');
        } else if(lastServerChar == '/' && firstUrlChar == '/') {
            url = url.substring(1);
        }
        urlBuilder.append(url);

        int qpl = queryParameters.length;
        if(qpl > 0) {
            // Parameters are joined as given with no encoding, so each one must already be a valid
            // "NAME=VALUE" fragment; for ["a=1","b=2"] the result ends in "?a=1&b=2".
            urlBuilder.append('?');
            for(int i = 0; i < qpl; i++) {
                if(i > 0) {
                    urlBuilder.append('&');
                }
                urlBuilder.append(queryParameters[i]);
            }
        }

        URL uri = new URL(urlBuilder.toString());
        HttpURLConnection connection = (HttpURLConnection)uri.openConnection();
        connection.setRequestMethod(verb);
        // Only POST and PUT, in any letter case, enable a request body.
        if(verb.equalsIgnoreCase("POST") || verb.equalsIgnoreCase("PUT")) {
            connection.setDoOutput(true);
        }

        Set<String> headerNames = headers.keySet();
        for(String headerName : headerNames) {
            // addRequestProperty keeps any value already set for that name instead of replacing
            // it.
            connection.addRequestProperty(headerName, headers.get(headerName));
        }

        return connection;
    }
}
