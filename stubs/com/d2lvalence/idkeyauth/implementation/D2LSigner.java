/*
 * Stand-in for the LMS request-signing library (com.d2lvalence.idkeyauth.implementation): the
 * signature itself, an HMAC-SHA256 of a base string under a key, written in URL-safe base64
 * without padding so that it can go into a query as it is.
 */
package com.d2lvalence.idkeyauth.implementation;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class D2LSigner {

    private static final String ALGORITHM = "HmacSHA256";

    private D2LSigner() {
    }

    /** HMAC-SHA256 of {@code data} (UTF-8) under {@code key} (UTF-8), base64url without padding. */
    public static String getBase64HashString(String key, String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] hash = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
