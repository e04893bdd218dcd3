package com.renrilor.android.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers shared by the account library.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Escapes a value for use inside a query string, so that characters such as '&', '=', '+' and
     * spaces survive as part of the value. For example "a+b@c.d" becomes "a%2Bb%40c.d".
     */
    public static String urlEscape(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
