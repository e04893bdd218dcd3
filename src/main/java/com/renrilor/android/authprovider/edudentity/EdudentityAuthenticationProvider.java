/*
 * Builds request URLs signed with the app key, and optionally a session key, over the verb, route
 * and a skew-adjusted timestamp. Authenticated URLs also carry a bearer token header when the held
 * credentials are usable. Credentials are read from the account store at construction, written
 * back on set and on refresh, and cleared on logout. Getting a token may log out, or run a refresh
 * grant on a worker thread while the caller blocks until it finishes.
 */
package com.renrilor.android.authprovider.edudentity;

import com.d2lvalence.idkeyauth.implementation.D2LSigner;
import com.renrilor.android.authprovider.edudentity.response.OAuthResponse;
import com.renrilor.android.authprovider.edudentity.response.Response;
import com.renrilor.android.authprovider.edudentity.task.OAuth;
import com.renrilor.android.authprovider.edudentity.types.Credentials;
import com.renrilor.android.authprovider.edudentity.types.Session;
import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.android.common.authprovider.AuthenticationProvider;
import com.renrilor.android.common.authprovider.UrlParameters;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.common.util.StringUtils;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EdudentityAuthenticationProvider implements AuthenticationProvider {
    private static final String TAG = "EdudentityAuthenticationProvider";

    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer %s";

    /**
     * Null means no user is signed in; it is replaced on refresh and set back to null on logout.
     */
    private Credentials credentials;
    private final AccountStore accountStore;
    private final EdudentityAppContext appContext;
    /**
     * Seconds added to the local clock before signing; zero until setSkew is called.
     */
    private long skew;

    public EdudentityAuthenticationProvider(EdudentityAppContext appContext, AccountStore accountStore) {
        this(appContext, accountStore, null);
    }

    /**
     * Credentials found in the account store replace the ones passed here; the passed credentials
     * stay only when the store returns null or an empty string.
     */
    public EdudentityAuthenticationProvider(EdudentityAppContext appContext, AccountStore accountStore, Credentials credentials) {
        this.appContext = appContext;
        this.accountStore = accountStore;
        this.credentials = credentials;
        loadCredentials();
    }

    /**
     * Unparseable JSON leaves the provider with no credentials, even if some were passed to the
     * constructor.
     */
    private void loadCredentials() {
        String credentialsJson = accountStore.retrieve();

        if (!StringUtils.isNullOrEmpty(credentialsJson)) {
            try {
                credentials = Credentials.fromJson(credentialsJson);
            }
            catch (JsonSyntaxException e) {
                e.printStackTrace();
                credentials = null;
            }
        }
    }

    /**
     * Credentials must be non-null here, since toJson is called on them directly.
     */
    private void saveCredentials() {
        String credentialsJson = credentials.toJson();
        accountStore.store(credentialsJson);
    }

    /**
     * Persists at once, so a later provider built on the same store loads these credentials.
     */
    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
        saveCredentials();
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public String getAppId() {
        return appContext.getAppId();
    }

    /**
     * An INVALID status logs the user out and yields null; REFRESH first runs a refresh and yields
     * null if it fails; otherwise the current access token is returned.
     */
    public String getToken() {
        if (credentials != null) {
            final Credentials.Status status = credentials.getStatus();

            AppLog.d(TAG, "Credentials status:" + status);

            if (status == Credentials.Status.INVALID) {
                logout();
                return null;
            }
            else if (status == Credentials.Status.REFRESH) {
                if (!refreshToken()) {
                    return null;
                }
            }

            return credentials.getAccessToken();
        }

        return null;
    }

    /**
     * Runs the refresh on a one-thread executor and blocks on its result; calling shutdown right
     * after submit lets the queued task finish and then frees the thread. On interruption or a
     * failed refresh it returns false and keeps the previous credentials and stored copy.
     */
    public boolean refreshToken() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Future<Credentials> future = executor.submit(new RefreshCallable(this));
        executor.shutdown();

        try {
            credentials = future.get();
            saveCredentials();
        }
        catch (InterruptedException e) {
            AppLog.exception(TAG, "Interrupted exception!", e);
            e.printStackTrace();
            return false;
        }
        catch (ExecutionException e) {
            AppLog.exception(TAG, "Execution exception!", e);
            e.getCause().printStackTrace();
            return false;
        }

        return true;
    }

    public String getHost() {
        return appContext.getHost();
    }

    public String getAppKey() {
        return appContext.getAppKey();
    }

    public String getScope() {
        return appContext.getScope();
    }

    public String getRefreshToken() {
        if (credentials != null) {
            return credentials.getRefreshToken();
        }

        return null;
    }

    public UrlParameters createSignedUrl(UrlParameters urlParameters) {
        return createSignedUrl(urlParameters, null);
    }

    public UrlParameters createSignedUrl(UrlParameters urlParameters, Session session) {
        // Seconds since the epoch plus skew: 1,000,000 ms with a skew of -5 gives 995.
        final long timestamp = (System.currentTimeMillis() / 1000) + skew;
        // The base string is verb&route&timestamp, e.g. "GET&/route&995". The same string is
        // signed with the app key and, if a session is given, with the session key.
        final String signatureBaseString = getSignatureBaseString(urlParameters.getRoute(), urlParameters.getVerb(), String.valueOf(timestamp));
        final StringBuilder queryParams = new StringBuilder();
        queryParams.append(getApplicationSignatureParams(appContext.getAppId(), appContext.getAppKey(), signatureBaseString, timestamp));

        if (session != null) {
            queryParams.append('&');
            queryParams.append(getSessionSignatureParams(session, signatureBaseString));
        }

        // The query is "id=…&ts=…&signature=…", followed by "&sessionid=…&sessionsignature=…" when
        // a session was given.
        urlParameters.addQueryParam(queryParams.toString());
        return urlParameters;
    }

    @Override
    public UrlParameters createUnauthenticatedUrl(String route, String verb) {
        return createSignedUrl(new UrlParameters(appContext.getHost(), route, verb));
    }

    @Override
    public UrlParameters createAuthenticatedUrl(String route, String verb) {
        return createAuthenticatedUrl(new UrlParameters(getHost(), route, verb));
    }

    @Override
    @Deprecated
    public UrlParameters createAuthenticatedUrl(String route, String verb, Map<String, String> requestProperties) {
        UrlParameters parameters = createAuthenticatedUrl(route, verb);
        parameters.addHeaders(requestProperties);
        return parameters;
    }

    /**
     * The URL is signed first; the bearer header is added only when credentials are VALID or
     * REFRESH and getToken yields a token, and getToken may refresh the credentials or log out as
     * a side effect.
     */
    @Override
    public UrlParameters createAuthenticatedUrl(UrlParameters urlParameters) {
        UrlParameters signedParameters = createSignedUrl(urlParameters);

        if (isAuthenticated()) {
            final String token = getToken();
            if (token != null) {
                signedParameters.addHeader(AUTHORIZATION, String.format(Locale.US, BEARER, token));
            }
        }

        return signedParameters;
    }

    @Override
    public boolean isAuthenticated() {
        if (credentials == null) {
            return false;
        }
        final Credentials.Status status = credentials.getStatus();
        return status == Credentials.Status.VALID || status == Credentials.Status.REFRESH;
    }

    @Override
    public void logout() {
        AppLog.d(TAG, "Logging out.");
        credentials = null;
        accountStore.clear();
    }

    public void setSkew(long skew) {
        this.skew = skew;
    }

    private static String getSignatureBaseString(String route, String verb, String timestamp) {
        return String.format("%s&%s&%s", verb, route, timestamp);
    }

    private static String getApplicationSignatureParams(String applicationId, String applicationKey, String signatureBaseString, long timestamp) {
        // Hashes the shared base string with the app key; ts carries the same timestamp that went
        // into that base string.
        final String signature = D2LSigner.getBase64HashString(applicationKey, signatureBaseString);
        return String.format(Locale.US, "id=%s&ts=%s&signature=%s", applicationId, String.valueOf(timestamp), signature);
    }

    private static String getSessionSignatureParams(Session session, String signatureBaseString) {
        // Signs the same base string with the session key instead of the app key.
        final String signature = D2LSigner.getBase64HashString(session.getSessionKey(), signatureBaseString);
        return String.format(Locale.US, "sessionid=%s&sessionsignature=%s", session.getSessionId(), signature);
    }

    /**
     * Runs on the refresh worker thread; any exception it throws reaches refreshToken wrapped in
     * an ExecutionException.
     */
    static class RefreshCallable implements Callable<Credentials> {

        private EdudentityAuthenticationProvider provider;

        public RefreshCallable(EdudentityAuthenticationProvider provider) {
            this.provider = provider;
        }

        @Override
        public Credentials call() throws Exception {
            // The refresh token is null when no credentials are held; only an OAuthResponse counts
            // as success, and any other response has its body put into the thrown message.
            final Response response = (new OAuth.RefreshGrant(provider, provider.getRefreshToken())).execute();
            if (!(response instanceof OAuthResponse)) {
                throw new Exception("Error refreshing access token:\n" + response.getBody());
            }

            return Credentials.fromResponse((OAuthResponse)response);
        }
    }
}
