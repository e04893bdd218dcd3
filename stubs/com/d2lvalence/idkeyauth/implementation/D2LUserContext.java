/*
 * Stand-in for the LMS request-signing library (com.d2lvalence.idkeyauth.implementation): a user
 * context on one LMS host. Each request URI carries the app id, the time (Unix seconds, corrected
 * by the skew learnt from the server), and signatures over "METHOD&path&time" by the app key and,
 * for a signed-in user, by the user key.
 */
package com.d2lvalence.idkeyauth.implementation;

import com.d2lvalence.idkeyauth.ID2LUserContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class D2LUserContext implements ID2LUserContext {

    private final String mHost;
    private final int mPort;
    private final boolean mEncrypted;
    private final String mAppId;
    private final String mAppKey;
    private final String mUserId;
    private final String mUserKey;
    private volatile long mSkewSeconds;

    D2LUserContext(String host, int port, boolean encrypted, String appId, String appKey,
                   String userId, String userKey) {
        mHost = host;
        mPort = port;
        mEncrypted = encrypted;
        mAppId = appId;
        mAppKey = appKey;
        mUserId = userId;
        mUserKey = userKey;
    }

    @Override
    public URI createAuthenticatedUri(String path, String httpMethod) {
        if (mHost == null || path == null || httpMethod == null) {
            return null;
        }
        int queryStart = path.indexOf('?');
        String basePath = queryStart < 0 ? path : path.substring(0, queryStart);
        long timestamp = System.currentTimeMillis() / 1000 + mSkewSeconds;
        String baseString = D2LRequestCheck.baseString(httpMethod, basePath, timestamp);

        StringBuilder signed = new StringBuilder(path);
        signed.append(queryStart < 0 ? '?' : '&');
        // The real library signs with x_a, x_b, x_c, x_d and x_t (app id, user id, app signature,
        // user signature, time), but this stub uses its own parameter names.
        signed.append(D2LRequestCheck.PARAM_APP_ID).append('=').append(D2LAppContext.encode(mAppId));
        signed.append('&').append(D2LRequestCheck.PARAM_APP_SIGNATURE).append('=')
                .append(D2LSigner.getBase64HashString(mAppKey, baseString));
        if (mUserId != null) {
            signed.append('&').append(D2LRequestCheck.PARAM_USER_ID).append('=').append(D2LAppContext.encode(mUserId));
            signed.append('&').append(D2LRequestCheck.PARAM_USER_SIGNATURE).append('=')
                    .append(D2LSigner.getBase64HashString(mUserKey, baseString));
        }
        signed.append('&').append(D2LRequestCheck.PARAM_TIMESTAMP).append('=').append(timestamp);
        try {
            URI uri = new URI(origin(mHost, mPort, mEncrypted) + signed);
            return uri.getHost() != null ? uri : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public int interpretResult(int responseCode, String responseBody) {
        if (responseCode >= 200 && responseCode < 300) {
            return 1;
        }
        String body = responseBody == null ? "" : responseBody.trim();
        if (responseCode == 403 && body.startsWith(D2LRequestCheck.INVALID_TIMESTAMP)) {
            try {
                long serverSeconds = Long.parseLong(body.substring(D2LRequestCheck.INVALID_TIMESTAMP.length()).trim());
                mSkewSeconds = serverSeconds - System.currentTimeMillis() / 1000;
                return 3;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if (responseCode == 401 || (responseCode == 403 && body.startsWith(D2LRequestCheck.INVALID_SIGNATURE))) {
            return 2;
        }
        if (responseCode == 403) {
            return 4;
        }
        return 0;
    }

    @Override
    public String getHostName() {
        return mHost;
    }

    /** {@code https://host} or {@code http://host}, with the port unless it is the scheme's own. */
    static String origin(String host, int port, boolean encrypted) {
        String scheme = encrypted ? "https" : "http";
        boolean defaultPort = port <= 0 || port == (encrypted ? 443 : 80);
        return String.format(Locale.US, defaultPort ? "%s://%s" : "%s://%s:%d", scheme, host, port);
    }
}
