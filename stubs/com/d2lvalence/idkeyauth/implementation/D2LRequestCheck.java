/*
 * Stand-in for the LMS request-signing library (com.d2lvalence.idkeyauth.implementation): the LMS
 * side of the signing, for a stand-in LMS server. It checks the app's signed login URL, makes the
 * callback URL that carries the user's keys back to the app, checks each signed request, and
 * words the 403 replies that the user context's interpretResult reads.
 */
package com.d2lvalence.idkeyauth.implementation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class D2LRequestCheck {

    /** Path of the LMS login page that the app's authentication URL opens. */
    public static final String AUTH_PATH = "/d2l/auth/app/login";

    public static final String PARAM_APP_ID = "appId";
    public static final String PARAM_APP_SIGNATURE = "appSig";
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_USER_KEY = "userKey";
    public static final String PARAM_USER_SIGNATURE = "userSig";
    public static final String PARAM_TIMESTAMP = "ts";

    /** Start of a 403 body for a request whose time is out of range; the server's time follows. */
    public static final String INVALID_TIMESTAMP = "Timestamp out of range";
    /** Start of a 403 body for a request with a missing or wrong signature, or unknown ids. */
    public static final String INVALID_SIGNATURE = "Invalid signature";

    public enum Verdict { VALID, BAD_SIGNATURE, BAD_TIMESTAMP }

    /** The outcome of {@link #checkRequest}: the verdict and, for a valid user request, the user. */
    public static final class Result {
        public final Verdict verdict;
        /** The signing user's id; null for an app-only (anonymous) request or a rejected one. */
        public final String userId;

        Result(Verdict verdict, String userId) {
            this.verdict = verdict;
            this.userId = userId;
        }
    }

    private D2LRequestCheck() {
    }

    /**
     * The target (the app's callback URI) of a login request whose decoded query is {@code query},
     * when a known app signed it; otherwise null.
     */
    public static String checkAuthentication(Map<String, String> query, Map<String, String> appKeys) {
        String appKey = appKeys.get(query.get(PARAM_APP_ID));
        String target = query.get(PARAM_TARGET);
        if (appKey == null || target == null || !matches(D2LSigner.getBase64HashString(appKey, target), query.get(PARAM_APP_SIGNATURE))) {
            return null;
        }
        return target;
    }

    /** The URL that sends the signed-in user back to the app's {@code target} with their keys. */
    public static String callbackUrl(String target, String userId, String userKey) {
        return target + (target.indexOf('?') < 0 ? '?' : '&')
                + PARAM_USER_ID + "=" + D2LAppContext.encode(userId)
                + "&" + PARAM_USER_KEY + "=" + D2LAppContext.encode(userKey);
    }

    /**
     * Checks one signed request: {@code method}, its raw {@code path} (without the query) and its
     * decoded {@code query}, against the known app and user keys and the server's clock
     * {@code nowSeconds}, allowing {@code toleranceSeconds} of difference.
     */
    public static Result checkRequest(String method, String path, Map<String, String> query,
                                      Map<String, String> appKeys, Map<String, String> userKeys,
                                      long nowSeconds, long toleranceSeconds) {
        String appKey = appKeys.get(query.get(PARAM_APP_ID));
        long timestamp;
        try {
            timestamp = Long.parseLong(query.get(PARAM_TIMESTAMP));
        } catch (NumberFormatException e) {
            return new Result(Verdict.BAD_SIGNATURE, null);
        }
        String baseString = baseString(method, path, timestamp);
        if (appKey == null || !matches(D2LSigner.getBase64HashString(appKey, baseString), query.get(PARAM_APP_SIGNATURE))) {
            return new Result(Verdict.BAD_SIGNATURE, null);
        }
        String userId = query.get(PARAM_USER_ID);
        if (userId != null) {
            String userKey = userKeys.get(userId);
            if (userKey == null || !matches(D2LSigner.getBase64HashString(userKey, baseString), query.get(PARAM_USER_SIGNATURE))) {
                return new Result(Verdict.BAD_SIGNATURE, null);
            }
        }
        if (Math.abs(nowSeconds - timestamp) > toleranceSeconds) {
            return new Result(Verdict.BAD_TIMESTAMP, null);
        }
        return new Result(Verdict.VALID, userId);
    }

    /** The 403 body for a request whose time is out of range, given the server's clock. */
    public static String timestampRejection(long nowSeconds) {
        return INVALID_TIMESTAMP + " " + nowSeconds;
    }

    static String baseString(String method, String path, long timestamp) {
        return String.format(Locale.US, "%s&%s&%d", method.toUpperCase(Locale.US), path, timestamp);
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a pair that doesn't decode is left out
            }
        }
        return query;
    }

    private static boolean matches(String expected, String given) {
        return given != null && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8));
    }
}
