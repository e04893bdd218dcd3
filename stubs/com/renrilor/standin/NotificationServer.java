/*
 * Stand-in: the notification service behind Config.Gcm.NOTIFICATION_SERVICE_HOST, where the app
 * registers the device's push token for the signed-in user. It answers GcmController's
 * NotificationService: POST /api/registerdevicetoken with the JSON body RegisterDeviceTokenBody
 * writes (devicetoken, devicetype, tokentype) stores the token for the user, DELETE
 * /api/registerdevicetoken?devicetoken=… removes it. The user is the one whose access token (the
 * access_token query parameter) the identity stand-in issued. Replies carry the keys BaseResponse
 * reads (code SUCCESS or FAILURE, message).
 */
package com.renrilor.standin;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationServer extends StandInServer {

    private static final String PATH = "/api/registerdevicetoken";

    /** One device token as the app sent it. */
    public static class Registration {
        @SerializedName("devicetoken") public String deviceToken;
        @SerializedName("devicetype") public int deviceType;
        @SerializedName("tokentype") public int tokenType;
    }

    private static class Reply {
        final String code;
        final String message;

        Reply(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /** Per user id, their registrations by device token, oldest first. */
    private final Map<String, Map<String, Registration>> mTokens = new HashMap<>();

    /** The registrations of a user, oldest first. */
    public synchronized List<Registration> registrations(String userId) {
        Map<String, Registration> tokens = mTokens.get(userId);
        return tokens == null ? new ArrayList<Registration>() : new ArrayList<>(tokens.values());
    }

    /** The device tokens registered for a user, oldest first. */
    public synchronized List<String> tokens(String userId) {
        Map<String, Registration> tokens = mTokens.get(userId);
        return tokens == null ? new ArrayList<String>() : new ArrayList<>(tokens.keySet());
    }

    /** Forgets every registration. */
    public synchronized void reset() {
        mTokens.clear();
    }

    @Override
    protected void handle(Request request) throws IOException {
        if (!PATH.equals(request.path)) {
            request.notFound();
            return;
        }
        if (!"POST".equals(request.method) && !"DELETE".equals(request.method)) {
            request.sendJson(405, new Reply("FAILURE", request.method + " is not allowed here."));
            return;
        }
        String userId = StandIns.identity().userForToken(request.query.get("access_token"));
        if (userId == null) {
            request.sendJson(401, new Reply("FAILURE", "The access token is missing, unknown or expired."));
            return;
        }
        if ("POST".equals(request.method)) {
            register(request, userId);
        } else {
            deregister(request, userId);
        }
    }

    private void register(Request request, String userId) throws IOException {
        Registration registration;
        try {
            registration = request.json(Registration.class);
        } catch (RuntimeException e) {
            registration = null;
        }
        if (registration == null || isEmpty(registration.deviceToken)) {
            request.sendJson(400, new Reply("FAILURE", "A devicetoken is required."));
            return;
        }
        synchronized (this) {
            Map<String, Registration> tokens = mTokens.get(userId);
            if (tokens == null) {
                tokens = new LinkedHashMap<>();
                mTokens.put(userId, tokens);
            }
            tokens.put(registration.deviceToken, registration);
        }
        request.sendJson(200, new Reply("SUCCESS", null));
    }

    private void deregister(Request request, String userId) throws IOException {
        String deviceToken = request.query.get("devicetoken");
        if (isEmpty(deviceToken)) {
            request.sendJson(400, new Reply("FAILURE", "A devicetoken is required."));
            return;
        }
        boolean removed;
        synchronized (this) {
            Map<String, Registration> tokens = mTokens.get(userId);
            removed = tokens != null && tokens.remove(deviceToken) != null;
            if (tokens != null && tokens.isEmpty()) {
                mTokens.remove(userId);
            }
        }
        if (removed) {
            request.sendJson(200, new Reply("SUCCESS", null));
        } else {
            request.sendJson(404, new Reply("FAILURE", "This device token is not registered for the user."));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
