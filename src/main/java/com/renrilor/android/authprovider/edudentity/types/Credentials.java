package com.renrilor.android.authprovider.edudentity.types;

import com.renrilor.android.authprovider.edudentity.response.OAuthResponse;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * OAuth credentials used to access resources belonging to a user.
 */
public class Credentials {

    /**
     * 1000 × 60 × 2 = 120000 ms, the safety margin before expiry.
     */
    private final static long TWO_MINUTES = 1000 * 60 * 2;

    public enum Status {
        INVALID, VALID, REFRESH
    }

    private final String accessToken;
    /**
     * Both expiry values are epoch milliseconds, since they are compared against Calendar time in
     * ms.
     */
    private final long tokenExpiry;
    private final String refreshToken;
    private final long refreshTokenExpiry;

    public Credentials(String accessToken, long tokenExpiry, String refreshToken, long refreshTokenExpiry) {
        this.accessToken = accessToken;
        this.tokenExpiry = tokenExpiry;
        this.refreshToken = refreshToken;
        this.refreshTokenExpiry = refreshTokenExpiry;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getTokenExpiry() {
        return tokenExpiry;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshTokenExpiry() {
        return refreshTokenExpiry;
    }

    /**
     * Gets the status of these credentials; that is, it returns whether these credentials
     * can be used to access a resource, need refreshing, or must be replaced through the
     * authentication process.
     *
     * @return  The status of these credentials.
     */
    public Status getStatus() {
        // Example: a token expiring in 90000 ms is already inside the margin. It returns REFRESH
        // if the refresh token has more than 120000 ms left, else INVALID.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        // Strict comparison: a token expiring exactly two minutes from now is not VALID.
        if (tokenExpiry - TWO_MINUTES > timestamp) {
            return Status.VALID;
        } else if (refreshTokenExpiry - TWO_MINUTES > timestamp) {
            return Status.REFRESH;
        } else {
            return Status.INVALID;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }

    public String toJson() {
        // Serializes the private field names, which fromJson relies on to read the values back.
        return new Gson().toJson(this);
    }

    public static Credentials fromJson(String json) {
        return new Gson().fromJson(json, Credentials.class);
    }

    public static Credentials fromResponse(OAuthResponse response) {
        return new Credentials( response.getAccessToken(), response.getTokenExpiry(),
                                response.getRefreshToken(), response.getRefreshTokenExpiry());
    }

}
