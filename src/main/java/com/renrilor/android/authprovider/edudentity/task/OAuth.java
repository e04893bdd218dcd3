package com.renrilor.android.authprovider.edudentity.task;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.OAuthResponse;
import com.renrilor.android.authprovider.edudentity.types.Session;
import com.renrilor.android.common.authprovider.UrlParameters;
import com.renrilor.android.common.util.StringUtils;

import java.io.IOException;
import java.util.Locale;

public class OAuth {

    /**
     * All four templates are formatted with Locale.US. Each one fills its %s slots in order, so
     * the argument order in each format call must match its template.
     */
    private static final String CREDENTIAL_PARAMS = "grant_type=password&username=%s&password=%s&scope=%s";
    private static final String FACEBOOK_PARAMS = "grant_type=edudentity_external_login&scope=%s&edudentity_provider=facebook&edudentity_facebook_app_id=%s&edudentity_facebook_access_token=%s";
    private static final String SESSION_PARAMS = "grant_type=session&scope=%s";
    private static final String REFRESH_PARAMS = "grant_type=refresh_token&refresh_token=%s";

    /**
     * A PasswordGrant, when initialized and executed will return the result of a password grant Oauth flow.
     * Must be initialized with non-null or non-empty username and password and user/client's provider
     * containing the leaf service and edudentity urls.
     * <b>username or password empty/null throws Exception</b>
     * @see OAuthTask#execute(String)
     */
    public static class PasswordGrant extends OAuthTask {

        /**
         * Holds the query parameters configured. Will be used for retying the call if the first one fails
         */
        private final String queryParams;

        /**
         * Constructs a password grant task used to validate user login credentials
         * Throws exceptions if the username or password is null or not valid
         * @param provider
         * @param username
         * @param password
         * @throws IllegalArgumentException if username is {@code null} or empty,
         * or if password is {@code null} or empty
         */
        public PasswordGrant(EdudentityAuthenticationProvider provider, String username, String password) {
            super(provider);

            // The emptiness check runs on the raw input, before escaping.
            if (StringUtils.isNullOrEmpty(username)) {
                throw new IllegalArgumentException("Username is either null or empty!");
            }

            // The username is escaped because it is placed inside a query string, where '&' or '='
            // would otherwise split parameters.
            username = StringUtils.urlEscape(username);

            if (StringUtils.isNullOrEmpty(password)) {
                throw new IllegalArgumentException("Password is either null or empty!");
            }

            password = StringUtils.urlEscape(password);

            final String scope = provider.getScope();
            // The format arguments follow the template order: username, password, scope.
            queryParams = String.format(Locale.US, CREDENTIAL_PARAMS, username, password, scope);
        }

        /**
         * Wrapper around {@link OAuthTask#execute(String)}
         * Containing query parameters already escaped, the task holds them, and executes
         * by calling the super's {@code execute(String)} method.
         * @return the OAuth response made by a request
         * @throws IOException if the response/error fails to be read from either the response
         * or error stream
         */
        @Override
        public OAuthResponse execute() throws IOException {
            // This goes through execute(String), which gives one retry on an invalid_client
            // clock-skew reply.
            return execute(queryParams);
        }
    }

    /**
     * A RefreshGrant, when initialized and executed will return the result of a refresh token grant Oauth flow.
     * Must be initialized with non-null or non-empty refresh token  and user/client's
     * provider containing the leaf service and edudentity urls.
     *
     * <b>empty/null refresh token throws Exception</b>
     * @see OAuthTask#execute(String)
     */
    public static class RefreshGrant extends OAuthTask {

        /**
         * Holds the query parameters configured. Will be used for retying the call if the first one fails
         */
        private final String queryString;

        /**
         * Creates a RefreshGrant with a new refresh token
         * Throws exceptions if the refresh token is null or not valid
         * @param provider the provider
         * @param refreshToken the refresh token
         * @throws IllegalArgumentException if refresh token is null or empty
         */
        public RefreshGrant(EdudentityAuthenticationProvider provider, String refreshToken) {
            super(provider);

            // Only null and empty are rejected here. The token is inserted into the query exactly
            // as given.
            if (refreshToken == null || refreshToken.length() == 0) {
                throw new IllegalArgumentException("Refresh token is either null or empty!");
            }

            queryString = String.format(Locale.US, REFRESH_PARAMS, refreshToken);
        }

        /**
         * Wrapper around {@link OAuthTask#execute(String)}
         * Containing query parameters already escaped, the task holds them, and executes
         * by calling the super's {@code execute(String)} method.
         * @return the OAuth response made by a request
         * @throws IOException if the response/error fails to be read from either the response
         * or error stream
         */
        @Override
        public OAuthResponse execute() throws IOException {
            // This goes through execute(String), which gives one retry on an invalid_client
            // clock-skew reply.
            return execute(queryString);
        }
    }

    /**
     * A FacebookGrant, when initialized and executed will return the result of a Facebook grant Oauth flow.
     * Must be initialized with non-null or non-empty access token, Facebook application id and user/client's
     * provider containing the leaf service and edudentity urls.
     * Constructed from the Facebook Token and Facebook application ID with the URL params.
     *
     * <b>access token params empty/null throws Exception</b>
     * @see OAuthTask#execute(String)
     */
    public static class FacebookGrant extends OAuthTask {
        /**
         * Holds the query parameters configured. Will be used for retying the call if the first one fails
         */
        private final String queryString;

        /**
         * Construct a new fb token using the app Fb app id and the fb access token
         * and our provider
         * @param provider the provider
         * @param appId the app id
         * @param accessToken the access token
         */
        public FacebookGrant(EdudentityAuthenticationProvider provider, String appId, String accessToken) {
            super(provider);
            // Both Facebook values must be non-empty, and each is inserted into the query exactly
            // as given.
            if (appId == null || appId.length() == 0) {
                throw new IllegalArgumentException("Facebook app id is either null or empty!");
            }

            if (accessToken == null || accessToken.length() == 0) {
                throw new IllegalArgumentException("Facebook token is either null or empty!");
            }

            final String scope = provider.getScope();

            // The order is scope, then app id, then access token, matching the %s slots in
            // FACEBOOK_PARAMS.
            queryString = String.format(Locale.US, FACEBOOK_PARAMS, scope, appId, accessToken);
        }

        /**
         * Wrapper around {@link OAuthTask#execute(String)}
         * Containing query parameters already escaped, the task holds them, and executes
         * by calling the super's {@code execute(String)} method.
         * @return the OAuth response made by a request
         * @throws IOException if the response/error fails to be read from either the response
         * or error stream
         */
        @Override
        public OAuthResponse execute() throws IOException {
            // This goes through execute(String), which gives one retry on an invalid_client
            // clock-skew reply.
            return execute(queryString);
        }
    }

    /**
     * A SessionGrant, when initialized and executed will return the result of a Session grant Oauth flow.
     * Must be initialized with non-null session and user/client's provider
     * containing the leaf service and edudentity urls.
     * Constructed from the Edudentity's token, scope, and {@link Session} object
     *
     * <b>session null throws Exception</b>
     */
    public static final class SessionGrant extends OAuthTask {

        private static final String SIGNATURE = "/api/v2/oauth2/token&POST&%s";

        private final Session session;

        /**
         * Construct a new session using the provider and session values.
         * @param provider the provider
         * @param session the session
         */
        public SessionGrant(final EdudentityAuthenticationProvider provider, final Session session) {
            super(provider);
            // session is checked here because createSignedUrl is given it only later, at execute
            // time.
            if (session == null) {
                throw new IllegalArgumentException("Session cannot be null!");
            }
            this.session = session;
        }

        @Override
        public OAuthResponse execute() throws IOException {
            // This does not use execute(String). The URL is signed with the session, and the call
            // uses read, so no skew retry happens on failure.
            final UrlParameters url = new UrlParameters(authProvider.getHost(), PATH, "POST");
            final UrlParameters signedUrl = authProvider.createSignedUrl(url, session);

            final String scope = authProvider.getScope();
            // Only the grant type and scope are added, because the session identity is carried by
            // the signature.
            signedUrl.addQueryParam(String.format(Locale.US, SESSION_PARAMS, scope));

            final String body = UrlParamUtils.read(signedUrl);
            // The result is null if the body is empty.
            return sGson.fromJson(body, OAuthResponse.class);
        }
    }

    /**
     * This holds only the nested grant classes and is never instantiated.
     */
    private OAuth() {

    }
}
