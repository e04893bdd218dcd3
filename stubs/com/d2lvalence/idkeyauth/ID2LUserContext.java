/*
 * Stand-in for the LMS request-signing library (com.d2lvalence.idkeyauth): one user's (or no
 * user's) signing context on one LMS host. See implementation.D2LUserContext.
 */
package com.d2lvalence.idkeyauth;

import java.net.URI;

public interface ID2LUserContext {

    /**
     * The full URI of {@code path} (which may carry a query) on this context's host, signed for
     * {@code httpMethod} by the app and the user with the current time; null when no valid URI
     * can be made from them.
     */
    URI createAuthenticatedUri(String path, String httpMethod);

    /**
     * Judges an LMS reply: 1 success, 2 bad signature or unknown keys, 3 the timestamp was out of
     * range (the context has taken the server's clock, so a newly signed request may succeed),
     * 4 the app or user has no permission, 0 anything else.
     */
    int interpretResult(int responseCode, String responseBody);

    String getHostName();
}
