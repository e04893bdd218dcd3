/*
 * Sends the account requests (who-am-i lookup, password reset and change, email verification and
 * sign-up), each as a task whose getResponse gets URL parameters from the auth provider, sends
 * them through UrlParamUtils and parses the returned text into a response type with the shared
 * Gson instance. Tasks that send a body check their arguments and build the JSON once in the
 * constructor, so bad input fails before any network call and every call sends the same body.
 * Verify also overrides execute to correct clock skew and retry once.
 */
package com.renrilor.android.authprovider.edudentity.task;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.SessionResponse;
import com.renrilor.android.authprovider.edudentity.response.VerifyResponse;
import com.renrilor.android.authprovider.edudentity.response.WhoAmIResponse;
import com.renrilor.android.common.authprovider.UrlParameters;
import com.renrilor.android.common.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Functionality for managing account registration.
 */
public class Registration {

    // Requests
    private static final String PATH_FORGOT_PASSWORD    = "/api/v2/forgotpassword";
    private static final String PATH_CHANGE_PASSWORD    = "/api/v2/changepassword";
    private static final String PATH_VERIFY             = "/api/v2/verify";
    private static final String PATH_SIGNUP             = "/api/v2/signup";
    private static final String PATH_WHO_AM_I           = "/api/v2/whoami";

    // JSON property names
    private static final String PROPERTY_EMAIL            = "Email";
    private static final String PROPERTY_PASSWORD         = "Password";
    private static final String PROPERTY_FIRST_NAME       = "FirstName";
    private static final String PROPERTY_LAST_NAME        = "LastName";
    private static final String PROPERTY_ACCEPTED_TOS     = "UserHasAcceptedTermsOfService";

    /**
     * Gson instances are thread-safe, so every nested task in this class shares this one.
     */
    private static final Gson sGson = new Gson();

    /**
     * Private constructor, since the class only groups the nested task types and their path and
     * property constants.
     */
    private Registration() { }

    /**
     * A task to acquire user information for a set of credentials.
     */
    public static class WhoAmITask extends EdudentityTask<WhoAmIResponse> {

        public WhoAmITask(EdudentityAuthenticationProvider authProvider) {
            super(authProvider);
        }

        @Override
        protected WhoAmIResponse getResponse() throws IOException {
            // Authenticated GET with no body; read returns the response text or null, and Gson
            // turns a null string into a null result.
            UrlParameters params =
                    authProvider.createAuthenticatedUrl(PATH_WHO_AM_I, "GET");

            return sGson.fromJson(UrlParamUtils.read(params), WhoAmIResponse.class);
        }
    }

    /**
     * A task to send an email to the user to change their password.
     */
    public static class ForgotPassword extends EdudentityTask<SessionResponse> {

        // JSON property names
        private static final String PROPERTY_FLOW_TYPE        = "FlowType";
        private static final String PROPERTY_LINK_TARGET      = "LinkTarget";
        private static final String TYPE_LINK                 = "link";
        private static final String TYPE_CODE                 = "code";

        public enum FlowType {
            Link, Code
        }

        private final String request;

        /**
         * Builds the request body; for example, email "a@b", target "t" and Link give
         * {"Email":"a@b","FlowType":"link","LinkTarget":"t"}, while Code gives
         * {"Email":"a@b","FlowType":"code"}.
         */
        private static String getJson(String email, String target, FlowType type) {
            JsonObject object = new JsonObject();
            object.addProperty(PROPERTY_EMAIL, email);
            // Any type other than Code, including null, falls through to the link flow, and a link
            // target is sent only in that flow, so a target passed with Code is dropped.
            if (type == FlowType.Code) {
                object.addProperty(PROPERTY_FLOW_TYPE, TYPE_CODE);
            } else {
                object.addProperty(PROPERTY_FLOW_TYPE, TYPE_LINK);
                if (target != null) {
                    object.addProperty(PROPERTY_LINK_TARGET, target);
                }
            }
            return object.toString();
        }

        /**
         * Form without a link target, so the link flow sends no LinkTarget property.
         */
        public ForgotPassword(EdudentityAuthenticationProvider authProvider, String email, FlowType flowType) {
            this(authProvider, email, null, flowType);
        }

        public ForgotPassword(EdudentityAuthenticationProvider authProvider, String email, String linkTarget, FlowType flowType) {
            super(authProvider);

            // Only the email is required; a null or empty value throws here, before any request is
            // made.
            if (StringUtils.isNullOrEmpty(email)) {
                throw new IllegalArgumentException("Email is either null or empty.");
            }

            request = getJson(email, linkTarget, flowType);
        }

        @Override
        protected SessionResponse getResponse() throws IOException {
            UrlParameters params =
                    authProvider.createAuthenticatedUrl(PATH_FORGOT_PASSWORD, "POST");

            // writeJson sets the JSON content type and posts the prebuilt body; error statuses are
            // read from the error stream, so failures also parse into a SessionResponse.
            String response = UrlParamUtils.writeJson(params, request);

            return sGson.fromJson(response, SessionResponse.class);
        }
    }

    /**
     * A task to change a users password.
     */
    public static class ChangePassword extends EdudentityTask<SessionResponse> {

        private final String request;

        public ChangePassword(EdudentityAuthenticationProvider authProvider, String email, String oldPassword, String newPassword) {
            super(authProvider);

            // All three values are checked in the constructor, so a task that exists always
            // carries a complete body.
            if (StringUtils.isNullOrEmpty(email)) {
                throw new IllegalArgumentException("Email is either null or empty.");
            }
            if (StringUtils.isNullOrEmpty(oldPassword)) {
                throw new IllegalArgumentException("Old password is either null or empty.");
            }
            if (StringUtils.isNullOrEmpty(newPassword)) {
                throw new IllegalArgumentException("New password is either null or empty.");
            }

            JsonObject object = new JsonObject();
            object.addProperty(PROPERTY_EMAIL, email);
            object.addProperty(PROPERTY_PASSWORD, oldPassword);
            // The old password goes under the shared Password key and the new one under its own
            // NewPassword key.
            object.addProperty("NewPassword", newPassword);

            request = object.toString();
        }

        @Override
        protected SessionResponse getResponse() throws IOException {
            UrlParameters params =
                    authProvider.createAuthenticatedUrl(PATH_CHANGE_PASSWORD, "POST");

            String response = UrlParamUtils.writeJson(params, request);

            return sGson.fromJson(response, SessionResponse.class);
        }
    }

    /**
     * A task to verify that an email exists in the system.
     */
    public static class Verify extends EdudentityTask<VerifyResponse> {

        private final String request;

        public Verify(EdudentityAuthenticationProvider authProvider, String email) {
            super(authProvider);

            if (StringUtils.isNullOrEmpty(email)) {
                throw new IllegalArgumentException("Email is either null or empty.");
            }

            JsonObject object = new JsonObject();
            object.addProperty(PROPERTY_EMAIL, email);

            request = object.toString();
        }

        @Override
        public VerifyResponse execute() throws IOException {
            VerifyResponse response = getResponse();
            // Only a failed response whose sub-status is TimestampOutOfRange triggers the retry;
            // null responses and other failures are returned unchanged.
            if (response != null && !response.success() && "TimestampOutOfRange".equals(response.getSubStatus())) {

                // If our timestamp is out of range, the message holds the server's timestamp
                // (in seconds); use it to set the clock skew and retry.
                long serverTimestamp;
                try {
                    // Skew is server seconds minus local seconds: a message of 1000100 with a
                    // local clock of 1000000000 ms gives 1000100 - 1000000 = 100. A null or
                    // non-numeric message throws NumberFormatException, and the first response is
                    // returned.
                    serverTimestamp = Long.parseLong(response.getMessage())
                            - System.currentTimeMillis() / 1000;

                    // if a skew occurs, re-try the request
                    authProvider.setSkew(serverTimestamp);
                    // Retried only once; the second response is returned whatever its status.
                    response = getResponse();
                } catch (NumberFormatException e) {
                    return response;
                }
            }

            return response;
        }

        @Override
        protected VerifyResponse getResponse() throws IOException {
            // Unlike the authenticated tasks, the parameters are built here from the host and path
            // and then passed to createSignedUrl, whose result is used for the request.
            UrlParameters params = new UrlParameters(authProvider.getHost(), PATH_VERIFY, "POST");

            params = authProvider.createSignedUrl(params);

            return sGson.fromJson(UrlParamUtils.writeJson(params, request), VerifyResponse.class);
        }
    }

    /**
     * A task to register a user.
     */
    public static class SignUp extends EdudentityTask<SessionResponse> {

        private final String request;

        /**
         * The provider is the last argument here, unlike in the other tasks. No argument is
         * checked, and terms acceptance is always sent as true.
         */
        public SignUp(String email, String firstName, String lastName, String password, EdudentityAuthenticationProvider authProvider) {
            super(authProvider);

            JsonObject object = new JsonObject();
            object.addProperty(PROPERTY_EMAIL, email);
            object.addProperty(PROPERTY_FIRST_NAME, firstName);
            object.addProperty(PROPERTY_LAST_NAME, lastName);
            object.addProperty(PROPERTY_PASSWORD, password);
            object.addProperty(PROPERTY_ACCEPTED_TOS, true);

            request = object.toString();
        }

        @Override
        protected SessionResponse getResponse() throws IOException {
            // Signed rather than authenticated, built from the host and path as in Verify.
            UrlParameters params = authProvider.createSignedUrl(new UrlParameters(authProvider.getHost(), PATH_SIGNUP, "POST"));

            return sGson.fromJson(UrlParamUtils.writeJson(params, request), SessionResponse.class);
        }
    }

}
