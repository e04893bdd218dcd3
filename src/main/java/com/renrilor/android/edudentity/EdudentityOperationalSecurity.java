/*
 * Supplies D2L request security by appending the current user's token from AppContext as an
 * access_token query parameter to URLs built from the host set by setHostName and a request path.
 * handleResult turns HTTP response codes into result flags and prints the error body, if any, to
 * standard error. The remaining interface methods return fixed answers: no encryption, zero clock
 * skew, no user key and no unauthenticated URI. setHostName must be called before
 * createAuthenticatedUri, or "null" is formatted in place of the host.
 */
package com.renrilor.android.edudentity;

import android.net.Uri;

import com.d2lvalence.idkeyauth.D2LOperationSecurity;
import com.renrilor.android.common.log.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * EdudentityOperationalSecurity class declaration
 *
 * @deprecated
 * Implementation of D2L OperationalSecurity on top of AppContext (Edudentity).
 */
@Deprecated
public class EdudentityOperationalSecurity implements D2LOperationSecurity {

    private static final long serialVersionUID = 1L;

    /**
     * 401 is the HTTP code that corresponds with an Unauthorized Access attempt.
     */
    private final static int CODE_UNAUTHORIZED = 401;

    private static final String TAG = "EdudentityOperationalSecurity";

    /**
     * Token is passed in query string mode:
     *
     * $host
     * $path
     * $separatorChar
     * access_token
     * "="
     * $accessToken
     */
    private final static String URL_FORMAT = "%s%s%saccess_token=%s";

    /**
     * Queried on every call for the token and user ID, so a changed login is picked up without
     * rebuilding this object.
     */
    private AppContext context;
    private String host;

    public enum AuthenticationMode {
        Header,
        QueryString,
    }
    private AuthenticationMode authMode = AuthenticationMode.QueryString;


    public void setAuthenticationMode(AuthenticationMode mode)
    { authMode = mode; }
    public AuthenticationMode getAuthenticationMode()
    { return authMode; }


    public EdudentityOperationalSecurity(AppContext context) {
        this.context = context;
    }

    @Override
    public Uri createAuthenticatedUri(String path, String parameters){
        Uri uri;

        String separatorChar = "?";
        // Checks the percent-encoded form "%3F" as well, so a query string that was already
        // encoded also gets "&".
        if (path.contains("?") || path.contains("%3F"))
            separatorChar = "&";

        String token;
        // Any exception while fetching the token is logged and treated the same as a missing
        // token, so the caller always sees the IllegalStateException below.
        try {
            token = context.getUserContext().getToken();
        } catch (Exception e) {
            AppLog.exception(TAG, "Unable to get Edudentity Token!", e);
            token = null;
        }

        if (token == null) {
            throw new IllegalStateException("No token available");
        }

        // Uri.encode escapes characters such as '+', '/' and '=' so the token stays a single query
        // value.
        String uriString = String.format(
                URL_FORMAT,
                getHostName(),
                path,
                separatorChar,
                Uri.encode(token));

        uri = Uri.parse(uriString);

        return uri;
    }

    @Override
    public Uri createUnauthenticatedUri(String path) {
        return null;
    }

    @Override
    public int handleResult(int responseCode, InputStream errorStream,
                            String[] responseHeaders) {
        // Only exactly 200 returns 1 at once; other 2xx codes go on through the checks below.
        int result = ((responseCode == 200) ? 1 : 0);
        if (result == 1) {
            return result;
        }

        String reason = "";

        if (errorStream != null) {
            // A single read of up to 2000 bytes; a longer body is cut off, and read may return
            // fewer bytes than are available.
            byte[] response = new byte[2000];
            int err = 0;
            try
            {
                err = errorStream.read(response);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }

            // read returns -1 at end of stream, and err stays 0 after an IOException; either way
            // the reason stays empty.
            if (err > 0)
            {
                try
                {
                    reason = new String(response, 0, err, "UTF-8");
                }
                catch(UnsupportedEncodingException uee)
                {
                    uee.printStackTrace();
                }
            }
            System.err.print(reason);
            System.err.flush();
        }

        // Because result is 0 here, a 401 returns 4; every other non-200 code, for example 500,
        // returns 1.
        if (responseCode == CODE_UNAUTHORIZED) {
            // Unauthorized: report an authentication failure
            result |= 4;
        } else {
            result = 1;
        }

        return result;
    }

    @Override
    public boolean getEncryptOperations() {
        return false;
    }

    @Override
    public long getServerSkewMillis() {
        return 0;
    }

    @Override
    public String getUserID() {
        // Asks the user context on each call, so a login must already exist.
        return context.getUserContext().userInfo().getUserIdentifierURI();
    }

    @Override
    public String getUserKey() {
        return null;
    }

    @Override
    public void setServerSkewMillis(long skewMillis) {
    }

    public void setHostName(String hostServer) {
        host = hostServer;
    }

    @Override
    public String getHostName() {
        return this.host;
    }
}
