/*
 * Stand-in for the LMS request-signing library (com.d2lvalence.idkeyauth): an application's
 * identity towards an LMS. It signs the LMS login URL that sends the user back to the app with the
 * user's keys, and makes the user contexts that sign the app's API requests.
 * The implementation is implementation.D2LAppContext; D2LRequestCheck is the LMS side.
 */
package com.d2lvalence.idkeyauth;

import java.net.URI;

public interface ID2LAppContext {

    /**
     * The LMS login page at {@code host}, signed by the app, that returns to {@code resultUri}
     * with the user's id and key once the user has signed in.
     */
    URI createWebUrlForAuthentication(String host, int port, boolean encrypted, URI resultUri);

    /**
     * The context of the user whose id and key the LMS put in {@code authenticationCallbackUri};
     * null when that URI carries no user keys.
     */
    ID2LUserContext createUserContext(URI authenticationCallbackUri, String host, int port, boolean encrypted);

    /** A context that signs requests by the app alone, for calls that need no user. */
    ID2LUserContext createAnonymousUserContext(String host, int port, boolean encrypted);
}
