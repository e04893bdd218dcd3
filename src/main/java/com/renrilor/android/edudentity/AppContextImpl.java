/*
 * Manages a service login for an Android app: it keeps the current UserContext in memory, stores
 * it as JSON in private shared preferences, and sends login and terms-of-service events by local
 * broadcast. Each login, refresh, setup and password operation is a small task object. Its execute
 * makes the HTTP call and returns the parsed result, and its cancel stops the call. Most tasks go
 * through AuthenticatedHttpTask, which signs the URL with the app session key, optionally a user
 * session key, and a timestamp. On a 403 that carries the server time, it stores the clock skew in
 * the shared _serverClockSkewSeconds and retries once. Successful logins end in createUserContext,
 * which stores, saves and broadcasts the new context.
 */
package com.renrilor.android.edudentity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.d2lvalence.idkeyauth.implementation.D2LSigner;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.network.HttpParams;
import com.renrilor.android.network.HttpResult;
import com.renrilor.android.network.HttpTaskImpl;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppContextImpl manages the edudentity login.
 *
 * The UserContext is retained in this class and persisted in shared preferences.
 *
 * Use AppContext.addScope(...) to specify required scope.
 *      e.g. ...
 *          _appContext.addScope("transcoder_create_transcode_job");
 *          _appContext.addScope("feedback_create_app_feedback");
 *          ...
 *
 * Login changes are broadcast via LocalBroadcastManager with
 * action: "com.renrilor.android.edudentity.login_changed_action".
 * When the user must accept the Edudentity Terms of Service an intent is broadcast
 * with action: "com.renrilor.android.edudentity.user_must_accept_terms_of_sevice_action"
 */
@Deprecated
public class AppContextImpl implements AppContext {
    private static final String TAG = AppContextImpl.class.getName();

    /**
     * Name of the preferences file. The JSON under USER_CONTEXT_KEY is read by the constructor,
     * written by saveUserContext and removed by logout.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.renrilor.android.edudentity.AppContextImpl.preferences";
    private static final String USER_CONTEXT_KEY = "User Context";

    private final Context _context;
    private final SessionValues _appSession;
    private final String _host;
    /**
     * Boxed Boolean that is unboxed in the URL-building ternaries, so it must be non-null before
     * any task executes.
     */
    private final Boolean _encrypted;
    /**
     * Null means no user is logged in. getUserContext, logout, createUserContext and
     * saveUserContext read or write it under this object's monitor.
     */
    private UserContextImpl _userContext;
    /**
     * Joined by getScopeString into the scope parameter of the password and session logins. As a
     * HashSet it collapses duplicate scopes and iterates in no set order.
     */
    private Set<String> _scope = new HashSet<String>();
    /**
     * Seconds added to the local clock when signing requests. AuthenticatedHttpTask updates it
     * after a 403 that reports the server time, and every later request from this instance uses
     * it.
     */
    private long _serverClockSkewSeconds = 0;

    @Deprecated
    public AppContextImpl(
            final Context androidApplicationContext,
            final String appSessionId,
            final String appSessionKey,
            final String host,
            final Boolean encrypted) {
        this._context = androidApplicationContext;
        this._appSession = new SessionValues(appSessionId, appSessionKey);
        this._host = host;
        this._encrypted = encrypted;
        this._userContext = null;

        // These two scopes are always requested, in addition to any later passed to addScope.
        _scope.add("feedback_create_app_feedback");
        _scope.add("transcoder_create_transcode_job");

        // Load the user context from persistent storage
        try {
            // If the saved value fails to parse, JSONException is caught below and _userContext
            // stays null, the logged-out state.
            String userContextValue = androidApplicationContext
                    .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .getString(USER_CONTEXT_KEY, "");
            _userContext =
                    UserContextImpl.fromJson(userContextValue, this);
        } catch (JSONException e) {
            //assume UserContext is not saved.
        }
    }

    @Override
    public void addScope(String scope) {
        _scope.add(scope);
    }

    @Override
    public void addScope(Set<String> scopes) {
        _scope.addAll(scopes);
    }

    /**
     * Joins the scopes with single spaces and no trailing separator. For example, {"a","b"} gives
     * "a b" or "b a" depending on HashSet order, and an empty set gives "".
     */
    private String getScopeString() {
        StringBuilder builder = new StringBuilder();
        for(String s : _scope) {
            if (builder.length() > 0)
                builder.append(" ");
            builder.append(s);
        }
        return builder.toString();
    }

    @Override
    public String getHost() {
        return _host;
    }

    @Override
    public Boolean getEncrypted() {
        return _encrypted;
    }

    /**
     * Synchronized so callers on other threads see the context last set by createUserContext or
     * cleared by logout.
     */
    public synchronized UserContext getUserContext() {
        return _userContext;
    }

    @Override
    public void launchInteractiveUserLogin(FragmentActivity parentActivity) {
        new LoginDialogFragment().show(parentActivity.getSupportFragmentManager(), "edudentity login dialog");
    }

    @Override
    public void launchTermsOfService(FragmentActivity parentActivity) {
        new TermsOfServiceDialogFragment().show(parentActivity.getSupportFragmentManager(), "edudentity terms of service dialog");
    }


    /**
     * Uses the caller's scope string rather than _scope. The TreeMap keeps parameters in key
     * order, which is the order createAuthenticatedUri writes them into the query.
     */
    @Override
    public LoginWithOAuthTokenTask getLoginWithFacebookOAuthTokenTask(
            String provider,
            String requestedScopeString,
            String facebookApplicationId,
            String facebookAccessToken) {

        Map<String, String> parameters = new TreeMap<String, String>();
        parameters.put("edudentity_provider", provider);
        parameters.put("edudentity_facebook_app_id", facebookApplicationId);
        parameters.put("edudentity_facebook_access_token", facebookAccessToken);
        parameters.put("scope", requestedScopeString);
        parameters.put("grant_type","edudentity_external_login");

        AuthenticatedHttpTask httpRequestTask = getLoginWithQueryParamsTask(parameters);
        return new LoginWithFacebookOAuthTokenTaskImpl(this, httpRequestTask);
    }

    @Override
    public LoginWithUserCredentialsTask getLoginWithUserCredentialsTask(String userName, String password) {

        // Password grant. Credentials and the scope string go in the query string of the signed
        // token POST, not in a body.
        TreeMap<String,String> queryParameters = new TreeMap<String, String>();
        queryParameters.put("grant_type","password");
        queryParameters.put("username", userName);
        queryParameters.put("password", password);
        queryParameters.put("scope", getScopeString());

        AuthenticatedHttpTask httpRequestTask = getLoginWithQueryParamsTask(queryParameters);
        return new LoginWithUserCredentialsTaskImpl(this, httpRequestTask);
    }

    @Override
    public CompleteEdudentitySetupTask getCompleteEdudentitySetupTask(String accessToken) {
        return new CompleteEdudentitySetupTaskImpl(accessToken);
    }

    /**
     * Clears the in-memory context, then the saved copy with a synchronous commit, and only then
     * broadcasts Logout, so receivers never reload the old login.
     */
    public synchronized void logout() {
        AppLog.d(TAG, "logout()");

        _userContext = null;
        _context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(USER_CONTEXT_KEY)
                .commit();

        broadcastLoginChanged(LoginEventType.Logout);
        AppLog.d(TAG, "logout complete");
    }
    /**
     * Fetches a setup value with an unsigned GET that passes the access token as a query
     * parameter. It returns the "Data" string of the JSON reply, or "" if there is none.
     */
    private class CompleteEdudentitySetupTaskImpl implements AppContext.CompleteEdudentitySetupTask {

        private HttpTaskImpl httpTask;
        private String token;

        public CompleteEdudentitySetupTaskImpl(String token) {
            this.token = token;
        }

        /**
         * A cancel before execute finds httpTask null and does nothing, so a later execute still
         * runs.
         */
        @Override
        public void cancel() {   if (httpTask != null) httpTask.cancel(); }

        @Override
        public String execute() throws IOException, JSONException {
            URL completeSetupUri = new URL(String.format("http%s://%s%s?%s", _encrypted ? "s" : "", _host, "/api/v2/getaccountconfigurl", "access_token=" + URLEncoder.encode(token, "UTF-8")));
            HttpParams taskParams = new HttpParams(completeSetupUri.toString(), "GET");
            httpTask = new HttpTaskImpl(taskParams);
            HttpResult result = httpTask.execute();

            // The response code is not consulted. The body is decoded with the platform default
            // charset, and a body that is not a JSON object throws JSONException to the caller.
            JSONObject jsonObject = new JSONObject(new String(result.responseBody));
            if (jsonObject.has("Data")) {
                return jsonObject.getString("Data");
            } else {
                return "";
            }
        }
    }

    @Override
    public ForgotPasswordTask makeForgotPasswordTask(String userEmail) {
        return new ForgotPasswordTaskImpl(userEmail);
    }

    @Override
    public GetSecurityQuestionsTask makeGetSecurityQuestionsTask(String userEmail, String passwordCode) {
        return new GetSecurityQuestionsTaskImpl(userEmail, passwordCode);
    }

    @Override
    public ResetPasswordTask makeResetPasswordTask(String userEmail, String passwordResetCode, int questionIndex, String answer, String newPassword) {
        return new ResetPasswordTaskImpl(userEmail, passwordResetCode, questionIndex, answer, newPassword);
    }

    @Override
    public ChangePasswordTask makeChangePasswordTask(String userEmail, String password, String newPassword) {
        return new ChangePasswordTaskImpl(userEmail, password, newPassword);
    }


    /**
     * Refresh grant. No scope is sent, and the result is a raw LoginResponse that is never turned
     * into a stored user context.
     */
    @Deprecated
    public LoginRefreshTask getLoginRefreshTask(String refreshToken) {

        TreeMap<String,String> queryParameters = new TreeMap<String, String>();
        queryParameters.put("grant_type","refresh_token");
        queryParameters.put("refresh_token", refreshToken);

        AuthenticatedHttpTask httpRequestTask = getLoginWithQueryParamsTask(queryParameters);
        return new LoginRefreshTaskImpl(httpRequestTask);
    }

    Context getAndroidApplicationContext() {
        return _context;
    }

    /**
     * Runs the create task, which may do network work, outside the lock. Under the lock it then
     * stores the context and saves it, which also broadcasts Login. The terms broadcast, if any,
     * comes after that, so its receivers find the new context already in place.
     */
    @Deprecated
    public UserContextImpl createUserContext(UserContextImpl.CreateTask createUserContextTask)
            throws IOException, AppContext.UserInfoException
    {
        UserContextImpl userContext = createUserContextTask.execute();
        synchronized (this) {
            _userContext = userContext;
            saveUserContext(LoginEventType.Login);
            if (_userContext.userMustAcceptTermsOfService())
            {
                broadcastUserMustAcceptTermsOfService();
            }
            return _userContext;
        }
    }

    /**
     * _userContext must be non-null here, or getJson throws NullPointerException. The login
     * broadcast is sent even when the save fails.
     */
    @Deprecated
    public synchronized void saveUserContext(LoginEventType loginEventType)
    {
        try {
            boolean success = _context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(USER_CONTEXT_KEY, _userContext.getJson())
                    .commit();
            if (!success) {
                AppLog.e("Edudentity", "Failed to save user context: commit failed");
            }
        } catch (JSONException e) {
            // If we couldn't save the user context, it's not a show stopper,
            // but the next time the user uses an app it will be as if they've never logged in.
            AppLog.e("Edudentity", "Failed to save user context: " + e.getLocalizedMessage());
        }
        broadcastLoginChanged(loginEventType);
    }

    @Deprecated
    private void broadcastLoginChanged(LoginEventType loginEventType) {
        // A LocalBroadcastManager delivers only to receivers registered inside this app process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(_context);
        Intent loginChangedIntent = new Intent("com.renrilor.android.edudentity.login_changed_action");
        // The extra holds the enum constant name, for example "Login" or "Logout".
        loginChangedIntent.putExtra("com.renrilor.android.edudentity.login_event_type_extra", loginEventType.name());
        localBroadcastManager.sendBroadcast(loginChangedIntent);
    }

    @Deprecated
    public void broadcastUserMustAcceptTermsOfService() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(_context);
        localBroadcastManager.sendBroadcast(new Intent("com.renrilor.android.edudentity.user_must_accept_terms_of_sevice_action"));
    }

    /**
     * With no user session, the URL carries only the app id and app signature.
     */
    private AuthenticatedHttpTask getLoginWithQueryParamsTask(Map<String,String> queryParameters) {
        return getLoginWithQueryParamsTask(queryParameters, null);
    }

    /**
     * Every grant goes to the token endpoint as a POST whose parameters are all in the query
     * string. A user session, when given, adds a second signature.
     */
    private AuthenticatedHttpTask getLoginWithQueryParamsTask(Map<String,String> queryParameters, SessionValues userSession) {
        AuthenticatedHttpTaskParams params = new AuthenticatedHttpTaskParams("/api/v2/oauth2/token", "POST");
        params.queryParams = queryParameters;
        // allow an empty post by setting content-length to 0
        params.requestProperties = new HashMap<String,String>();
        // With no body, the request still declares a zero length so the POST can be sent empty.
        params.requestProperties.put("Content-Length","0");
        return new AuthenticatedHttpTask(params, userSession);
    }


    /**
     * Builds the signed URL. It returns null if anything fails, and createHttpTask then throws
     * NullPointerException on uri.toString().
     */
    private URL createAuthenticatedUri(
            String path,
            String httpMethod,
            Map<String,String> queryParameters,
            SessionValues userSession) {

        // Local seconds plus skew. For example, 1,000,500 ms gives 1000 s, and with a skew of 30
        // the timestamp is "1030".
        String corUnixTimestamp = Long.toString((System.currentTimeMillis()/1000) + _serverClockSkewSeconds);
        // Only the method, path and timestamp are signed, for example
        // "POST&/api/v2/oauth2/token&1030". Query parameters are not covered by the signature.
        String appStringToSign = String.format("%s&%s&%s", httpMethod, path, corUnixTimestamp);
        try {

            // The app signature and the optional user signature below sign this same string, each
            // with its own session key.
            String appSignature = D2LSigner.getBase64HashString(_appSession.SessionKey, appStringToSign);

            StringBuilder queryBuilder = new StringBuilder();
            if (queryParameters != null) {
                // Values are URL-encoded but keys are not. The trailing '&' after each pair lets
                // the fixed id, ts and signature fields follow directly.
                for (Map.Entry<String, String> namedParameter : queryParameters.entrySet())
                    queryBuilder.append(String.format("%s=%s&", namedParameter.getKey(), URLEncoder.encode(namedParameter.getValue(), "UTF-8")));
            }
            // These three fields always come last and are appended without URL-encoding.
            queryBuilder.append(String.format("id=%s&ts=%s&signature=%s", _appSession.SessionId, corUnixTimestamp, appSignature));

            if (userSession != null) {
                String userSignature =  D2LSigner.getBase64HashString(userSession.SessionKey, appStringToSign);
                queryBuilder.append("&sessionid=");
                queryBuilder.append(userSession.SessionId);
                queryBuilder.append("&sessionsignature=");
                queryBuilder.append(userSignature);
            }

            String queryString = queryBuilder.toString();

            String hostPrefix = _host.startsWith("http") ? _host : (_encrypted ? "https://" : "http://") + _host;
            String completeUrl = String.format("%s%s?%s", hostPrefix, path, queryString);

            return new URL(completeUrl);
        }
        catch (Exception e) {
            AppLog.e("AppContextImpl", "Failed to create authenticated uri " + e.getMessage());
        }
        return null;
    }

    /**
     * Mutable request description. A caller fills in path, method, query, body and headers, and
     * AuthenticatedHttpTask copies them into HttpParams.
     */
    @Deprecated
    public static class AuthenticatedHttpTaskParams {

        public String path;
        public String method;
        public int timeoutSeconds;
        public Map<String, String> queryParams;
        public byte[] body;
        public Map<String, String> requestProperties;

        public AuthenticatedHttpTaskParams(String path, String method) {
            this.path = path;
            this.method = method;
            // Every request defaults to a 15-second timeout.
            timeoutSeconds = 15;
        }

        public int timeoutMilliseconds() {
            // Converts the timeout to milliseconds, for example 15 seconds gives 15000.
            return (int) TimeUnit.MILLISECONDS.convert(timeoutSeconds, TimeUnit.SECONDS);
        }
    }

    @Deprecated
    private class AuthenticatedHttpTask {
        private final SessionValues _userSession;
        private final AuthenticatedHttpTaskParams _params;

        private HttpTaskImpl _httpTask;
        private boolean _cancelled = false;

        public AuthenticatedHttpTask(AuthenticatedHttpTaskParams params, SessionValues userSession) {
            this._params = params;
            this._userSession = userSession;
        }

        public AuthenticatedHttpTask(AuthenticatedHttpTaskParams params) {
            this(params, null);
        }

        /**
         * The lock keeps cancel from slipping between the flag check and the assignment. After a
         * cancel, this method throws IOException("Cancelled") instead of building a request.
         */
        private void createHttpTask() throws IOException {
            synchronized (this) {
                if (_cancelled)
                    throw new IOException("Cancelled");

                URL uri = createAuthenticatedUri(_params.path, _params.method, _params.queryParams, _userSession);
                HttpParams taskParams = new HttpParams(uri.toString(), _params.method);
                taskParams.body = _params.body;
                taskParams.requestProperties = _params.requestProperties;
                taskParams.timeoutSeconds = _params.timeoutSeconds;
                _httpTask = new HttpTaskImpl(taskParams);
            }
        }

        //throws if server time cannot be found in response
        long extractServerTimeSeconds(byte[] responseBody) throws Exception {

            // First reads the older error body, whose error description must be the server time in
            // seconds. If that parse or conversion fails, it reads an envelope whose Message must
            // hold the number instead. Any failure in the second attempt propagates.
            try {
                LoginFailedResponse response = LoginFailedResponse.fromJson(new String(responseBody));
                String desc = response.getErrorDescription();
                return Long.parseLong(desc);//throws if error description is not convertible to long.
            }catch(Exception e){
                //try deserializing the forbidden message with the new schema
                ResponseEnvelope<Void> obj = ResponseEnvelope.fromJson(
                        new String(responseBody),
                        new TypeToken<ResponseEnvelope<Void>>(){}.getType());
                String desc = obj.Message;
                return Long.parseLong(desc);//throws if error description is not convertible to long.
            }
        }

        public HttpResult execute() throws IOException {
            createHttpTask();
            HttpResult result = _httpTask.execute();
            // Only a 403 triggers the single skew-corrected retry. Every other code is returned
            // unchanged.
            if (result.responseCode == 403 ) {
                try {
                    long serverTimeSeconds = extractServerTimeSeconds(result.responseBody);
                    long millis = new Date().getTime();
                    long clockTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(millis);
                    // For example, server time 1000 and local time 970 give a skew of +30. It is
                    // stored on the outer instance, so every later signature from any task uses
                    // it.
                    _serverClockSkewSeconds = serverTimeSeconds - clockTimeSeconds;
                    AppLog.i(TAG, "Retrying with serverClockSkewSeconds adjusted to " + _serverClockSkewSeconds);
                    // Rebuilds the request with the new timestamp. If cancel ran in between, this
                    // throws "Cancelled", and the catch below returns the first 403 result.
                    createHttpTask();
                    result = _httpTask.execute();
                }catch(Exception e) {
                    AppLog.d(TAG, "Unable to extract server time from error response: " + e.getLocalizedMessage());
                    //we can't handle this error condition.
                }
            }
            return result;
        }

        /**
         * Sets the flag after stopping any request already built, so a later createHttpTask also
         * refuses to start.
         */
        public synchronized void cancel() {
            if (_httpTask != null)
                _httpTask.cancel();
            _cancelled = true;
        }
    }

    /**
     * Turns a Facebook token login response into a stored user context. Any non-200 code,
     * including a 403 left after the retry, becomes a LoginFailedException built from the error
     * body.
     */
    @Deprecated
    private static class LoginWithFacebookOAuthTokenTaskImpl implements LoginWithOAuthTokenTask {
        private AppContextImpl appContext;
        private AuthenticatedHttpTask httpTask;

        public LoginWithFacebookOAuthTokenTaskImpl(AppContextImpl appContext, AuthenticatedHttpTask httpTask) {
            this.appContext = appContext;
            this.httpTask = httpTask;
        }

        @Override
        public void cancel() {
            this.httpTask.cancel();
        }

        @Override
        public UserContext execute() throws IOException, JSONException, LoginFailedException, AppContext.UserInfoException {
            HttpResult result = httpTask.execute();
            String responseJson = new String(result.responseBody);
            AppLog.s(TAG, String.format("Response: %s", responseJson));
            if (result.responseCode != 200) {
                LoginFailedResponse loginFailedResponse = LoginFailedResponse.fromJson(responseJson);
                throw new LoginFailedException(loginFailedResponse, result.responseCode);
            }

            LoginResponse loginResponse = LoginResponse.fromJson(responseJson);
            UserContextImpl.CreateTask createUserContextTask = UserContextImpl.makeCreateTask(appContext, loginResponse);

            // createUserContext stores and saves the context and broadcasts Login before this
            // returns it.
            return appContext.createUserContext(createUserContextTask);
        }
    }

    /**
     * Same flow as the Facebook task, with the password grant built by
     * getLoginWithUserCredentialsTask.
     */
    @Deprecated
    private static class LoginWithUserCredentialsTaskImpl
            implements LoginWithUserCredentialsTask
    {
         private AppContextImpl _appContext;
        private AuthenticatedHttpTask _httpTask;

        public LoginWithUserCredentialsTaskImpl(
                AppContextImpl appContext,
                AuthenticatedHttpTask httpTask)
        {
            _appContext = appContext;
            _httpTask = httpTask;
        }

        @Override
        public UserContext execute() throws IOException, LoginFailedException, AppContext.UserInfoException
        {
            HttpResult result = _httpTask.execute();
            String responseJson = new String(result.responseBody);
            AppLog.s(TAG, String.format("Response: %s", responseJson));
            // Any code other than 200 is parsed as the older error schema and thrown with the HTTP
            // code.
            if (result.responseCode != 200) {
                LoginFailedResponse loginFailedResponse = LoginFailedResponse.fromJson(responseJson);
                throw new LoginFailedException(loginFailedResponse, result.responseCode);
            }

            LoginResponse loginResponse = LoginResponse.fromJson(responseJson);
            UserContextImpl.CreateTask createUserContextTask = UserContextImpl.makeCreateTask(_appContext, loginResponse);

            UserContextImpl userContext = _appContext.createUserContext(createUserContextTask);

            return userContext;
        }

        @Override
        public void cancel() {
            _httpTask.cancel();
        }
    }

    /**
     * Sends an app-signed POST with a JSON body holding the email and returns the parsed envelope
     * whatever the HTTP code was.
     */
    @Deprecated
    private class ForgotPasswordTaskImpl implements AppContext.ForgotPasswordTask {
        private AuthenticatedHttpTask _httpTask;
        private String _userEmail;

        public ForgotPasswordTaskImpl(String userEmail) {
            _userEmail = userEmail;
        }

        @Override
        public ResponseEnvelope<Void> execute() throws IOException, JSONException {
            AppContextImpl.AuthenticatedHttpTaskParams params = new AppContextImpl.AuthenticatedHttpTaskParams("/api/v2/forgotpassword", "POST");

            JSONObject body = new JSONObject();
            body.put("Email", _userEmail);
            params.body = body.toString().getBytes("UTF-8");

            params.requestProperties = new HashMap<>();
            params.requestProperties.put("content-type", "application/json");

            // The HTTP task is only created here, so a cancel before execute has nothing to stop,
            // and this class keeps no cancelled flag.
            _httpTask = new AppContextImpl.AuthenticatedHttpTask(params);
            HttpResult result = _httpTask.execute();
            String response = new String(result.responseBody);

            return ResponseEnvelope.fromJson(response, new TypeToken<ResponseEnvelope<Void>>(){}.getType());
        }

        @Override
        public void cancel() {
            if (_httpTask != null)
                _httpTask.cancel();
        }
    }

    @Deprecated
    private class GetSecurityQuestionsTaskImpl implements AppContext.GetSecurityQuestionsTask {
        private AuthenticatedHttpTask _httpTask;
        private String _userEmail;
        private String _passwordResetCode;

        public GetSecurityQuestionsTaskImpl(String userEmail, String passwordResetCode) {
            _userEmail = userEmail;
            _passwordResetCode = passwordResetCode;
        }

        @Override
        public ResponseEnvelope<Collection<String>> execute() throws IOException {
            // App-signed GET carrying the email and reset code as query parameters.
            AppContextImpl.AuthenticatedHttpTaskParams params = new AppContextImpl.AuthenticatedHttpTaskParams("/api/v2/securityquestions", "GET");
            params.queryParams = new TreeMap<>();
            params.queryParams.put("email", _userEmail);
            params.queryParams.put("code", _passwordResetCode);

            _httpTask = new AppContextImpl.AuthenticatedHttpTask(params);
            HttpResult result = _httpTask.execute();
            String response = new String(result.responseBody);

            ResponseEnvelope<Collection<String>> envelope = ResponseEnvelope.fromJson(response, new TypeToken<ResponseEnvelope<Collection<String>>>(){}.getType());
            // Strip null entries from the returned list
            if (envelope.Data != null) {
                // removeAll with a singleton null removes every null element, not just the first.
                envelope.Data.removeAll(Collections.singleton(null));
            }

            return envelope;
        }

        @Override
        public void cancel() {
            if (_httpTask != null)
                _httpTask.cancel();
        }
    }

    /**
     * Resets the password with the emailed code and a security answer. On success it logs the user
     * back in with the session values the server returns.
     */
    @Deprecated
    private class ResetPasswordTaskImpl implements AppContext.ResetPasswordTask {
        private AuthenticatedHttpTask _httpTask;
        private LoginWithSessionTask _loginTask;
        private String _userEmail;
        private String _passwordResetCode;
        private int _questionIndex;
        private String _answer;
        private String _newPassword;
        private boolean _cancelled = false;

        public ResetPasswordTaskImpl(String userEmail, String passwordResetCode, int questionIndex, String answer, String newPassword) {
            this._userEmail = userEmail;
            this._passwordResetCode = passwordResetCode;
            this._questionIndex = questionIndex;
            this._answer = answer;
            this._newPassword = newPassword;
        }

        @Override
        public ResponseEnvelope<SessionValues> execute() throws IOException, JSONException {
            AppContextImpl.AuthenticatedHttpTaskParams params = new AppContextImpl.AuthenticatedHttpTaskParams("/api/v2/resetpassword", "POST");

            JSONObject body = new JSONObject();
            body.put("Email", this._userEmail);
            body.put("Code", this._passwordResetCode);
            // The index is zero-based here and sent one-based, for example 0 becomes 1.
            body.put("SecurityQuestionIndex", this._questionIndex + 1); // sent as a 1-based index
            body.put("SecurityAnswer", this._answer);
            body.put("NewPassword", this._newPassword);
            params.body = body.toString().getBytes("UTF-8");

            params.requestProperties = new HashMap<>();
            params.requestProperties.put("content-type", "application/json");

            this._httpTask = new AppContextImpl.AuthenticatedHttpTask(params);
            HttpResult result = this._httpTask.execute();
            String response = new String(result.responseBody);

            ResponseEnvelope<SessionValues> responseEnvelope = ResponseEnvelope.fromJson(response, new TypeToken<ResponseEnvelope<SessionValues>>(){}.getType());
            // When the reset succeeds, Data holds session values for a session-grant login. Any
            // failure of that login is only logged, so the caller still gets the reset envelope.
            if (responseEnvelope.success()) {
                try {
                    // Checked under the lock so that a concurrent cancel either stops the login
                    // before it is created or finds _loginTask set and cancels it.
                    synchronized (this) {
                        if (_cancelled)
                            throw new IOException("Cancelled");
                        _loginTask = new LoginWithSessionTask(responseEnvelope.Data);
                    }
                    _loginTask.execute();
                }
                catch (Exception ex) {
                    AppLog.e(TAG, "Failed to log user back in after password change: " + ex.getLocalizedMessage());
                }
            }

            return responseEnvelope;
        }

        /**
         * Synchronized with the checks in execute. It cancels whichever inner task exists and
         * marks this task cancelled.
         */
        @Override
        public synchronized void cancel() {
            if (this._httpTask != null) {
                this._httpTask.cancel();
            }
            if (this._loginTask != null) {
                this._loginTask.cancel();
            }
            this._cancelled = true;
        }
    }

    /**
     * Changes the password with the old one, then logs back in like the reset task. Unlike the
     * reset task, it also checks the cancelled flag before creating the HTTP task.
     */
    @Deprecated
    private class ChangePasswordTaskImpl implements AppContext.ChangePasswordTask {
        private AuthenticatedHttpTask _httpTask;
        private LoginWithSessionTask _loginTask;
        private final String _userEmail;
        private final String _oldPassword;
        private final String _newPassword;
        private boolean _cancelled = false;

        ChangePasswordTaskImpl(String userEmail, String oldPassword, String newPassword) {
            this._userEmail = userEmail;
            this._oldPassword = oldPassword;
            this._newPassword = newPassword;
        }

        @Override
        public ResponseEnvelope<SessionValues> execute() throws IOException, JSONException {
            AuthenticatedHttpTaskParams params = new AuthenticatedHttpTaskParams("/api/v2/changepassword", "POST");

            JSONObject body = new JSONObject();
            body.put("Email", this._userEmail);
            body.put("Password", this._oldPassword);
            body.put("NewPassword", this._newPassword);
            params.body = body.toString().getBytes("UTF-8");

            params.requestProperties = new HashMap<>();
            params.requestProperties.put("content-type", "application/json");

            // A cancel that arrives before this point makes execute throw instead of sending the
            // request.
            synchronized (this) {
                if (_cancelled)
                    throw new IOException("Cancelled");
                _httpTask = new AuthenticatedHttpTask(params);
            }
            HttpResult result = _httpTask.execute();
            String response = new String(result.responseBody);

            ResponseEnvelope<SessionValues> responseEnvelope = ResponseEnvelope.fromJson(response, new TypeToken<ResponseEnvelope<SessionValues>>(){}.getType());
            // Data carries new session values. Re-login errors are logged and not thrown.
            if (responseEnvelope.success()) {
                try {
                    synchronized (this) {
                        if (_cancelled)
                            throw new IOException("Cancelled");
                        _loginTask = new LoginWithSessionTask(responseEnvelope.Data);
                    }
                    _loginTask.execute();
                }
                catch (Exception ex) {
                    AppLog.e(TAG, "Failed to log user back in after password change: " + ex.getLocalizedMessage());
                }
            }

            return responseEnvelope;
        }

        @Override
        public synchronized void cancel() {
            if (this._httpTask != null) {
                this._httpTask.cancel();
            }
            if (this._loginTask != null) {
                this._loginTask.cancel();
            }
            this._cancelled = true;
        }
    }

    /**
     * Login with a user session - the login response is used to create _userContext.
     */
    @Deprecated
    private class LoginWithSessionTask {
        private final SessionValues _session;
        private AuthenticatedHttpTask _httpTask;
        private UserContextImpl.CreateTask _userContextTask;
        private boolean _cancelled = false;

        public LoginWithSessionTask(SessionValues session) {
            this._session = session;
        }

        public void execute() throws IOException, LoginFailedException, AppContext.UserInfoException {
            Map<String, String> queryParameters = new TreeMap<String, String>();

            queryParameters.put("grant_type","session");
            // Requests the current _scope set, as the password login does.
            queryParameters.put("scope", getScopeString());

            synchronized (this) {
                if (_cancelled)
                    throw new IOException("Cancelled");
                _httpTask = AppContextImpl.this.getLoginWithQueryParamsTask(queryParameters, _session);
            }
            HttpResult result = _httpTask.execute();

            String responseJson = new String(result.responseBody);
            AppLog.s(TAG, String.format("Response: %s", responseJson));
            if (result.responseCode != 200) {
                LoginFailedResponse loginFailedResponse = LoginFailedResponse.fromJson(responseJson);
                throw new LoginFailedException(loginFailedResponse, result.responseCode);
            }

            LoginResponse loginResponse = LoginResponse.fromJson(responseJson);
            // Rechecks cancellation after the network call so a cancel during the request skips
            // creating the user context.
            synchronized (this) {
                if (_cancelled)
                    throw new IOException("Cancelled");

                _userContextTask = UserContextImpl.makeCreateTask(AppContextImpl.this, loginResponse);
            }

            // Runs the create task through createUserContext, which stores and saves the context
            // and broadcasts Login. cancel can reach the create task through _userContextTask.
            AppContextImpl.this.createUserContext(_userContextTask);
        }

        /**
         * Cancels whichever stage has started, then sets the flag that execute checks between
         * stages.
         */
        public synchronized void cancel() {
            if (this._httpTask != null) {
                this._httpTask.cancel();
            }
            if (this._userContextTask != null) {
                this._userContextTask.cancel();
            }
            this._cancelled = true;
        }
    }

    /**
     * Runs the refresh request and returns the parsed LoginResponse. It never updates _userContext
     * or the saved preferences.
     */
    @Deprecated
    private static class LoginRefreshTaskImpl implements LoginRefreshTask {

        private AuthenticatedHttpTask _httpTask;

        public LoginRefreshTaskImpl(AuthenticatedHttpTask httpTask) {
            _httpTask = httpTask;
        }

        @Override
        public LoginResponse execute() throws IOException, LoginFailedException {
            HttpResult result = _httpTask.execute();
            String responseJson = new String(result.responseBody);
            AppLog.s(TAG, String.format("Response: %s", responseJson));
            // Any code other than 200 becomes LoginFailedException with the parsed error body.
            if (result.responseCode != 200) {
                LoginFailedResponse loginFailedResponse = LoginFailedResponse.fromJson(responseJson);
                throw new LoginFailedException(loginFailedResponse, result.responseCode);
            }

            return LoginResponse.fromJson(responseJson);
        }

        @Override
        public void cancel() {
            _httpTask.cancel();
        }
    }

    /**
     * Narrows LoginTask so that execute returns the raw LoginResponse from a refresh.
     */
    @Deprecated
    public interface LoginRefreshTask extends LoginTask {
        LoginResponse execute() throws IOException, AppContext.LoginFailedException;
    }
}
