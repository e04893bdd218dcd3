/*
 * Stand-in for the LMS request-signing library (com.d2lvalence.idkeyauth): its older per-operation
 * security interface, as the app's EdudentityOperationalSecurity implements it.
 */
package com.d2lvalence.idkeyauth;

import android.net.Uri;

import java.io.InputStream;

public interface D2LOperationSecurity {

    Uri createAuthenticatedUri(String path, String parameters);

    Uri createUnauthenticatedUri(String path);

    int handleResult(int responseCode, InputStream errorStream, String[] responseHeaders);

    boolean getEncryptOperations();

    long getServerSkewMillis();

    String getUserID();

    String getUserKey();

    void setServerSkewMillis(long skewMillis);

    String getHostName();
}
