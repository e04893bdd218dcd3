/*
 * Stand-in for the LMS request-signing library (com.d2lvalence.idkeyauth.implementation): the app
 * context made from the app's id and key.
 */
package com.d2lvalence.idkeyauth.implementation;

import com.d2lvalence.idkeyauth.ID2LAppContext;
import com.d2lvalence.idkeyauth.ID2LUserContext;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

public class D2LAppContext implements ID2LAppContext {

    private final String mAppId;
    private final String mAppKey;

    public D2LAppContext(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    /**
     * {@code <scheme>://<host>[:port]/d2l/auth/app/login?appId=..&target=<resultUri>&appSig=..},
     * where appSig signs the result URI with the app key.
     */
    @Override
    public URI createWebUrlForAuthentication(String host, int port, boolean encrypted, URI resultUri) {
        String target = resultUri.toString();
        // The real library opens /d2l/auth/api/token with x_a, x_b and x_target, but this stub
        // uses its own path and parameter names.
        return URI.create(D2LUserContext.origin(host, port, encrypted) + D2LRequestCheck.AUTH_PATH
                + "?" + D2LRequestCheck.PARAM_APP_ID + "=" + encode(mAppId)
                + "&" + D2LRequestCheck.PARAM_TARGET + "=" + encode(target)
                + "&" + D2LRequestCheck.PARAM_APP_SIGNATURE + "=" + D2LSigner.getBase64HashString(mAppKey, target));
    }

    @Override
    public ID2LUserContext createUserContext(URI authenticationCallbackUri, String host, int port, boolean encrypted) {
        Map<String, String> query = D2LRequestCheck.parseQuery(authenticationCallbackUri.getRawQuery());
        // Real callbacks carry the user id and key as x_a and x_b, not under these names.
        String userId = query.get(D2LRequestCheck.PARAM_USER_ID);
        String userKey = query.get(D2LRequestCheck.PARAM_USER_KEY);
        if (userId == null || userId.isEmpty() || userKey == null || userKey.isEmpty()) {
            return null;
        }
        return new D2LUserContext(host, port, encrypted, mAppId, mAppKey, userId, userKey);
    }

    @Override
    public ID2LUserContext createAnonymousUserContext(String host, int port, boolean encrypted) {
        return new D2LUserContext(host, port, encrypted, mAppId, mAppKey, null, null);
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
