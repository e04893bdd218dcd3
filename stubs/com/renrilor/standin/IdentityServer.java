/*
 * Stand-in: the identity service (the host in Config.Edudentity). It keeps its accounts, sessions,
 * tokens and sent mails in memory and answers the account library's calls
 * (com.renrilor.android.authprovider.edudentity): OAuth token grants (password, session, refresh),
 * whoami, verify, sign-up and forgot password. Every request must carry the app signature that the
 * library writes (id, ts, signature over "VERB&path&ts" with the app key; a session grant also
 * sessionid and sessionsignature with the session key), computed here as the signing library does.
 * More calls are added with route(); userForToken() lets the other stand-ins check access tokens.
 */
package com.renrilor.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IdentityServer extends StandInServer {

    /** Seconds a signed request's timestamp may differ from this server's clock. */
    public static final long MAX_CLOCK_SKEW_SECONDS = 300;
    public static final long ACCESS_TOKEN_SECONDS = 3600;
    public static final long REFRESH_TOKEN_SECONDS = 30L * 24 * 3600;
    public static final int MIN_PASSWORD_LENGTH = 8;

    public static class User {
        public final String id;
        public final String email;
        public String firstName;
        public String lastName;
        public String password;
        public boolean verified;
        public boolean acceptedTermsOfService;

        User(String id, String email, String firstName, String lastName, String password) {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.password = password;
        }

        public String fullName() {
            return (firstName + " " + lastName).trim();
        }
    }

    public static class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    /** An access or refresh token and when it runs out (epoch seconds). */
    static class Token {
        final String userId;
        final long expires;

        Token(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    static class Session {
        final String userId;
        final String key;

        Session(String userId, String key) {
            this.userId = userId;
            this.key = key;
        }
    }

    /** One call: the request and the groups its path pattern matched. */
    protected interface Route {
        void answer(Request request, Matcher path) throws IOException;
    }

    private static final class RouteEntry {
        final String method;
        final Pattern path;
        final Route route;

        RouteEntry(String method, Pattern path, Route route) {
            this.method = method;
            this.path = path;
            this.route = route;
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mAppKeys = new HashMap<>();
    private final Map<String, User> mUsersByEmail = new LinkedHashMap<>();
    private final Map<String, User> mUsersById = new HashMap<>();
    private final Map<String, Token> mAccessTokens = new HashMap<>();
    private final Map<String, Token> mRefreshTokens = new HashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final List<Mail> mMails = new ArrayList<>();
    private final List<RouteEntry> mRoutes = new ArrayList<>();
    private int mNextUser = 1;

    /** Serves the apps given as id, key, id, key, … */
    public IdentityServer(String... appIdsAndKeys) {
        for (int i = 0; i + 1 < appIdsAndKeys.length; i += 2) {
            mAppKeys.put(appIdsAndKeys[i], appIdsAndKeys[i + 1]);
        }
        route("POST", "/api/v2/oauth2/token", this::token);
        route("GET", "/api/v2/whoami", this::whoAmI);
        route("POST", "/api/v2/verify", this::verify);
        route("POST", "/api/v2/signup", this::signUp);
        route("POST", "/api/v2/forgotpassword", this::forgotPassword);
    }

    // ---------------------------------------------------------------- accounts, for runs and tests

    /** Adds a verified account that has accepted the terms of service and gives its id. */
    public synchronized String addUser(String email, String password, String firstName, String lastName) {
        User user = createUser(email, password, firstName, lastName);
        user.verified = true;
        user.acceptedTermsOfService = true;
        return user.id;
    }

    public synchronized User user(String email) {
        return mUsersByEmail.get(normalize(email));
    }

    /** The id of the user whose unexpired access token this is, or null. */
    public synchronized String userForToken(String accessToken) {
        if (accessToken == null) {
            return null;
        }
        Token token = mAccessTokens.get(accessToken);
        return token != null && token.expires > now() ? token.userId : null;
    }

    /** The mails sent to an address, oldest first. */
    public synchronized List<Mail> mailsTo(String email) {
        List<Mail> mails = new ArrayList<>();
        for (Mail mail : mMails) {
            if (mail.to.equalsIgnoreCase(email)) {
                mails.add(mail);
            }
        }
        return mails;
    }

    // ---------------------------------------------------------------- routing

    /** Adds a call; the path is a regular expression over the whole path. */
    protected final void route(String method, String pathPattern, Route route) {
        mRoutes.add(new RouteEntry(method, Pattern.compile(pathPattern), route));
    }

    @Override
    protected void handle(Request request) throws IOException {
        for (RouteEntry entry : mRoutes) {
            Matcher matcher = entry.path.matcher(request.path);
            if (entry.method.equals(request.method) && matcher.matches()) {
                synchronized (this) {
                    entry.route.answer(request, matcher);
                }
                return;
            }
        }
        request.notFound();
    }

    // ---------------------------------------------------------------- OAuth token endpoint

    private void token(Request request, Matcher path) throws IOException {
        String problem = signatureProblem(request);
        if (problem != null) {
            // The client reads a numeric description as this server's time and retries once. 400,
            // not 401: the client posts in streaming mode, in which the JVM's HttpURLConnection
            // gives up on a 401 before the body can be read.
            oauthError(request, 400, "invalid_client", problem);
            return;
        }
        Map<String, String> q = request.query;
        String grant = q.get("grant_type");
        if ("password".equals(grant)) {
            User user = mUsersByEmail.get(normalize(q.get("username")));
            if (user == null || !user.password.equals(q.get("password"))) {
                oauthError(request, 400, "invalid_grant", "The email address or password is incorrect.");
            } else if (!user.verified) {
                oauthError(request, 400, "email_not_verified", "The email address has not been verified.");
            } else if (!user.acceptedTermsOfService) {
                oauthError(request, 400, "user_must_accept_service_agreement", "The service agreement must be accepted.");
            } else {
                grantTokens(request, user.id, q.get("scope"));
            }
        } else if ("session".equals(grant)) {
            Session session = mSessions.remove(q.get("sessionid"));
            String base = signatureBase(request);
            if (session == null || !sign(session.key, base).equals(rawQueryValue(request, "sessionsignature"))) {
                oauthError(request, 400, "invalid_grant", "The session is unknown or its signature does not match.");
            } else {
                grantTokens(request, session.userId, q.get("scope"));
            }
        } else if ("refresh_token".equals(grant)) {
            Token refresh = mRefreshTokens.remove(q.get("refresh_token"));
            if (refresh == null || refresh.expires <= now()) {
                oauthError(request, 400, "invalid_grant", "The refresh token is unknown or has expired.");
            } else {
                grantTokens(request, refresh.userId, q.get("scope"));
            }
        } else {
            oauthError(request, 400, "unsupported_grant_type", "Grant type " + grant + " is not supported.");
        }
    }

    private void grantTokens(Request request, String userId, String scope) throws IOException {
        String access = newSecret();
        String refresh = newSecret();
        mAccessTokens.put(access, new Token(userId, now() + ACCESS_TOKEN_SECONDS));
        mRefreshTokens.put(refresh, new Token(userId, now() + REFRESH_TOKEN_SECONDS));
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", access);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("scope", scope == null ? "" : scope);
        reply.addProperty("edudentity_refresh_token_expires_in", REFRESH_TOKEN_SECONDS);
        request.sendJson(200, reply.toString());
    }

    private void oauthError(Request request, int status, String error, String description) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("error_description", description);
        request.sendJson(status, reply.toString());
    }

    // ---------------------------------------------------------------- enveloped calls

    private void whoAmI(Request request, Matcher path) throws IOException {
        User user = signedInUser(request);
        if (user == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("UserIdentifierURI", user.id);
        data.addProperty("Email", user.email);
        data.addProperty("FullName", user.fullName());
        data.addProperty("HasValidCredentials", true);
        success(request, data);
    }

    /** Sends the address a verification mail again; unknown addresses fail. */
    private void verify(Request request, Matcher path) throws IOException {
        if (!signed(request)) {
            return;
        }
        User user = mUsersByEmail.get(normalize(string(body(request), "Email")));
        if (user == null) {
            failure(request, 404, "EmailNotFound", "No account uses this email address.");
            return;
        }
        if (!user.verified) {
            sendMail(user.email, "Verify your email address", "Verification code: " + newSecret());
        }
        success(request, null);
    }

    private void signUp(Request request, Matcher path) throws IOException {
        if (!signed(request)) {
            return;
        }
        JsonObject body = body(request);
        String email = string(body, "Email");
        String password = string(body, "Password");
        String first = string(body, "FirstName");
        String last = string(body, "LastName");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            failure(request, 400, "InvalidEmail", "The email address is not valid.");
        } else if (mUsersByEmail.containsKey(normalize(email))) {
            failure(request, 409, "EmailAlreadyRegistered", "An account already uses this email address.");
        } else if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            failure(request, 400, "InvalidPassword", "The password must have at least " + MIN_PASSWORD_LENGTH + " characters.");
        } else if (isBlank(first) || isBlank(last)) {
            failure(request, 400, "InvalidName", "First and last name are required.");
        } else if (!body.has("UserHasAcceptedTermsOfService") || !body.get("UserHasAcceptedTermsOfService").getAsBoolean()) {
            failure(request, 400, "TermsOfServiceNotAccepted", "The terms of service must be accepted.");
        } else {
            User user = createUser(email, password, first, last);
            user.acceptedTermsOfService = true;
            sendMail(user.email, "Verify your email address", "Verification code: " + newSecret());
            success(request, newSession(user));
        }
    }

    /** Mails a reset link (or code) to a known address. */
    private void forgotPassword(Request request, Matcher path) throws IOException {
        if (!signed(request)) {
            return;
        }
        JsonObject body = body(request);
        User user = mUsersByEmail.get(normalize(string(body, "Email")));
        if (user == null) {
            failure(request, 404, "EmailNotFound", "No account uses this email address.");
            return;
        }
        String code = newSecret();
        resetCodes.put(user.email, code);
        if ("code".equals(string(body, "FlowType"))) {
            sendMail(user.email, "Reset your password", "Reset code: " + code);
        } else {
            String target = string(body, "LinkTarget");
            sendMail(user.email, "Reset your password",
                    (target != null ? target : url() + "/resetpassword") + "?code=" + code);
        }
        success(request, null);
    }

    /** Reset codes sent by forgot password, by email address. */
    protected final Map<String, String> resetCodes = new HashMap<>();

    // ---------------------------------------------------------------- helpers for calls

    protected synchronized User createUser(String email, String password, String firstName, String lastName) {
        User user = new User(url() + "/api/v2/users/" + mNextUser++, email, firstName, lastName, password);
        mUsersByEmail.put(normalize(email), user);
        mUsersById.put(user.id, user);
        return user;
    }

    protected JsonObject newSession(User user) {
        String id = newSecret();
        String key = newSecret();
        mSessions.put(id, new Session(user.id, key));
        JsonObject session = new JsonObject();
        session.addProperty("UserIdentifierURI", user.id);
        session.addProperty("SessionId", id);
        session.addProperty("SessionKey", key);
        return session;
    }

    protected void sendMail(String to, String subject, String body) {
        mMails.add(new Mail(to, subject, body));
    }

    /**
     * Checks the app signature; on failure answers with an envelope and returns false.
     */
    protected boolean signed(Request request) throws IOException {
        String problem = signatureProblem(request);
        if (problem == null) {
            return true;
        }
        if (problem.matches("\\d+")) {
            // The client reads Message as this server's time and retries once.
            failure(request, 403, "TimestampOutOfRange", problem);
        } else {
            failure(request, 403, "InvalidSignature", problem);
        }
        return false;
    }

    /**
     * The signed-in user of an app-signed request with a valid bearer token; otherwise answers
     * with an envelope and returns null.
     */
    protected User signedInUser(Request request) throws IOException {
        if (!signed(request)) {
            return null;
        }
        String authorization = request.header("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring("Bearer ".length()) : null;
        String userId = userForToken(token);
        if (userId == null) {
            failure(request, 401, "InvalidToken", "The access token is missing, unknown or expired.");
            return null;
        }
        return mUsersById.get(userId);
    }

    /**
     * Null when the request is signed by a known app within the allowed skew; this server's time
     * in seconds when the timestamp is out of range; otherwise what is wrong.
     */
    private String signatureProblem(Request request) {
        String appKey = mAppKeys.get(request.query.get("id"));
        if (appKey == null) {
            return "Unknown application id.";
        }
        long ts;
        try {
            ts = Long.parseLong(request.query.get("ts"));
        } catch (NumberFormatException e) {
            return "Missing or malformed timestamp.";
        }
        if (Math.abs(ts - now()) > MAX_CLOCK_SKEW_SECONDS) {
            return String.valueOf(now());
        }
        String expected = sign(appKey, signatureBase(request));
        if (!expected.equals(rawQueryValue(request, "signature"))) {
            return "The request signature does not match.";
        }
        return null;
    }

    /** A signature as the client writes it: HMAC-SHA256 of the base string, URL-safe base64 without padding. */
    protected static String sign(String key, String base) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "VERB&path&ts", as the client signs it. */
    private static String signatureBase(Request request) {
        return String.format(Locale.US, "%s&%s&%s", request.method, request.path, request.query.get("ts"));
    }

    /** A query value as sent, without decoding (signatures are sent as they are). */
    private static String rawQueryValue(Request request, String name) {
        String raw = request.exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    protected void success(Request request, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", "Success");
        reply.add("Data", data);
        request.sendJson(200, GSON.toJson(reply));
    }

    protected void failure(Request request, int status, String subStatus, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", "Failure");
        reply.addProperty("SubStatus", subStatus);
        reply.addProperty("Message", message);
        request.sendJson(status, reply.toString());
    }

    protected static JsonObject body(Request request) {
        String text = request.bodyText();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    protected static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String normalize(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    protected static long now() {
        return System.currentTimeMillis() / 1000;
    }

    protected String newSecret() {
        byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
