package com.renrilor.android.edudentity;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.common.util.AsyncTaskRunner;
import com.renrilor.android.network.HttpParams;
import com.renrilor.android.network.HttpResult;
import com.renrilor.android.network.HttpTaskImpl;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * NOTE: UserContext objects may be serialized to and from JSON (see getJson and fromJson).
 */
@Deprecated
public class UserContextImpl implements UserContext {
    
    private static final String TAG = UserContextImpl.class.getName();
    
    private LoginResponse _loginResponse;
    private UserInfo _userInfo;
    private Date _accessTokenExpiryTime;
    
    private transient AppContextImpl _appContext;
    private transient ScheduledThreadPoolExecutor _refreshExecutor;
    private transient Runnable _refreshRunnable;
    private transient ScheduledFuture<?> _refreshFuture;
    private final transient Object _refreshLock = new Object();

    // one scheduler thread shared by all instances
    private static final ScheduledThreadPoolExecutor REFRESH_EXECUTOR = new ScheduledThreadPoolExecutor(1);

    private static final String LOGIN_RESPONSE_KEY = "Login Response";
    private static final String ACCESS_TOKEN_EXPIRY_TIME_KEY = "Access Token Expiry Time";
    private static final String USER_INFO_KEY = "User Info";
    private static final String TOKEN_PARAM = "access_token";

    // refresh token if less than 5 minutes till it expires    (for synchronous operations)
    private static final int SYNCHRONOUS_TOKEN_REFRESH_MARGIN_SECONDS = 5 * 60;
    
    // schedule refresh at an earlier time than that
    private static final int SCHEDULED_TOKEN_REFRESH_MARGIN_SECONDS = 15 * 60;
    
    private long _retryDelaySeconds = MIN_RETRY_DELAY_SECONDS;
    private static final long MIN_RETRY_DELAY_SECONDS = 10;
    private static final long MAX_RETRY_DELAY_SECONDS = 30 * 60;
    
    private transient boolean _userMustAcceptTermsOfService;
    
    private static class RefreshRunnable implements Runnable {

        WeakReference<UserContextImpl> _weakImpl;
        public RefreshRunnable(WeakReference<UserContextImpl> weakImpl) {
            _weakImpl = weakImpl;
        }
        
        @Override
        public void run() {
            UserContextImpl userContext = _weakImpl.get();
            if (userContext!=null) {
                try {
                    userContext.forceRefreshToken();
                } catch (Exception e) {
                    AppLog.d(TAG, "Scheduled token refresh failed: " + e.getMessage());
                    // this is not a user-level error, so it may not be wise for us to pop up error
                    // text in response... that is, there might not be some appropriate "place" to
                    // apport an exception in any kind of code-flow for serving the user.
                    // So I suggest we just let the UserContext will continue operating as if
                    // nothing had happened, because after all, the token may still be valid for
                    // a while, and if not, it will throw an error eventually when used.
                    // Hence the scheduleRefreshRetry code in the finally block of forceRefreshToken()
                }
            }
        }
    };
    
    

    // Use the factory method (makeCreateTask), or fromJson to deserialize.
    @Deprecated
    public UserContextImpl(AppContextImpl appContext, LoginResponse loginResponse, UserInfo userInfo,
            Date expiryTime) {
        _appContext = appContext;
        _loginResponse = loginResponse;
        _userInfo = userInfo;
        _accessTokenExpiryTime = expiryTime;
        _refreshExecutor = REFRESH_EXECUTOR;
        _refreshRunnable = new RefreshRunnable(new WeakReference<UserContextImpl>(this));
        scheduleRefresh();
    }

    public static CreateTask makeCreateTask(AppContextImpl appContext, LoginResponse loginResponse) {
        return new CreateTaskImpl(appContext, loginResponse);
    }

    private synchronized void scheduleRefresh() {
        Date now = new Date();
        scheduleRefresh(TimeUnit.MILLISECONDS.toSeconds(_accessTokenExpiryTime.getTime()
                - now.getTime())
                - SCHEDULED_TOKEN_REFRESH_MARGIN_SECONDS);
    }
    
    private synchronized void scheduleRefreshRetry() {
        AppLog.d(TAG, "Retrying refresh in " + _retryDelaySeconds + " seconds");
        scheduleRefresh(_retryDelaySeconds);
        _retryDelaySeconds = Math.min(_retryDelaySeconds*2, MAX_RETRY_DELAY_SECONDS);
    }
    
    private synchronized void scheduleRefresh(long delayInSeconds) {
        AppLog.d(TAG, "scheduling token refresh in " + delayInSeconds + " seconds");
        if (_refreshFuture != null) {
            boolean cancelled = _refreshFuture.cancel(true);
            AppLog.d(TAG, "refreshFuture.cancel() returned " + cancelled);
            _refreshExecutor.purge();
        }
        _refreshFuture = _refreshExecutor.schedule(_refreshRunnable, delayInSeconds,
                TimeUnit.SECONDS);
        AppLog.d(TAG, "schedule returned " + (_refreshFuture==null? "null" : "non-null"));
    }
    
    public String getJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(LOGIN_RESPONSE_KEY, _loginResponse.getJson());
        jsonObj.put(ACCESS_TOKEN_EXPIRY_TIME_KEY, _accessTokenExpiryTime.getTime());
        jsonObj.put(USER_INFO_KEY, _userInfo.getJson());
        return jsonObj.toString();
    }

    public static UserContextImpl fromJson(String userContextJson, final AppContextImpl appContext) throws JSONException {
        JSONObject jsonObj = new JSONObject(userContextJson);
        LoginResponse loginResponse = LoginResponse.fromJson(jsonObj.getString(LOGIN_RESPONSE_KEY));
        UserInfo userInfo =
                UserInfo
                        .fromJson(jsonObj.getString(USER_INFO_KEY));
        Date accessTokenExpiryTime = new Date(jsonObj.getLong(ACCESS_TOKEN_EXPIRY_TIME_KEY));
        final UserContextImpl userContext = new UserContextImpl(appContext, loginResponse, userInfo, accessTokenExpiryTime);
        // UserInfo does influence termsOfServiceStatus.  Probably should error out on failure
        // and/or schedule a retry.  For now, just ignore failure.  We'll eventually find out...
        AsyncTaskRunner.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ResponseEnvelope<UserInfo> responseEnvelope;
                try {
                    responseEnvelope = new WhoAmITask(userContext._appContext, userContext._loginResponse).execute();
                    synchronized (userContext) {
                        userContext._userInfo = responseEnvelope.Data;
                        userContext.updateTermsOfServiceStatus(responseEnvelope);
                    }
                } catch (Exception ignore) {
                }
                return null;
            }
        });
        return userContext;
    }

    // thread-safe getters
    /** Gets the object associated with the logged-in user. */
    public synchronized UserInfo userInfo() {
        return _userInfo;
    }

    public synchronized LoginResponse loginResponse() {
        return _loginResponse;
    }
    
    /**
     * The current access token.  This method does not ever hit the network.
     */
    public synchronized String getCurrentToken() {
        return loginResponse().getAccessToken();
    }

    /**
     * Get the <em>current</em> access token.  Refresh it, using the refresh token, if necessary.
     * This method may block to carry out a network operation to refresh the token.
     * If you want to force the refresh, call forceRefreshToken().
     */
    public String getToken() throws IOException, AppContext.LoginFailedException {
        synchronized (this) {
            Date now = new Date();
            long expiryMsFromNow = _accessTokenExpiryTime.getTime() - now.getTime();
            long expirySecFromNow = TimeUnit.MILLISECONDS.toSeconds(expiryMsFromNow);
            if (expirySecFromNow >= SYNCHRONOUS_TOKEN_REFRESH_MARGIN_SECONDS) {
                AppLog.d(TAG, "Access token is good for " + expirySecFromNow
                        + " seconds.  It's still good.");
                return getCurrentToken();
            }
            AppLog.d(TAG, "Access token is only good for " + expirySecFromNow
                    + " seconds.  Better refresh it now.");
        }
        return forceRefreshToken();
    }

    /**
     * Get the <em>current</em> access token.  Force a refresh of the token, regardless
     * of how old the current token is.
     *
     * This method may block on a network operation, but:
     * If, at any time during the operation, a "fatal" condition occurs such that
     * re-authentication is required, then you willl receive a LoginFailedException,
     * and you should then expend efforts toward re-authentication.
     */
    public String forceRefreshToken() throws IOException, AppContext.LoginFailedException {
      synchronized (_refreshLock) {
        LoginResponse newLoginResponse = null;
        try {
            AppLog.d(TAG, "forceRefreshToken()");
            // OK, we need a new one.
            newLoginResponse = _appContext.getLoginRefreshTask(loginResponse()
                    .getRefreshToken()).execute();
             synchronized (this) {
                _loginResponse = newLoginResponse;
                _accessTokenExpiryTime = nowPlusSeconds(_loginResponse.getTokenExpirySeconds());
                _appContext.saveUserContext(AppContext.LoginEventType.Refresh);
                _retryDelaySeconds = MIN_RETRY_DELAY_SECONDS;
                scheduleRefresh();
                return _loginResponse.getAccessToken();
            }
       } finally {
            if (newLoginResponse == null) scheduleRefreshRetry();
        }
      }
    }

    public synchronized Date accessTokenExpiryTime() {
        return _accessTokenExpiryTime;
    }
    
    public synchronized boolean userMustAcceptTermsOfService() {
        return _userMustAcceptTermsOfService;
    }

    public ResponseEnvelope<List<LinkedServiceRecord>> getLinkedServices() throws IOException,
            JSONException, AppContext.LoginFailedException {
        // TODO: move these URL-generating lines out to a central place
        String url =
                String.format("%s://%s/api/v2/services/?%s=%s",
                        _appContext.getEncrypted() ? "HTTPS" : "HTTP", _appContext.getHost(),
                        TOKEN_PARAM, URLEncoder.encode(getToken(), "UTF-8"));
        // TODO: we use HttpTaskImpl all over the place.  Why not just make the HttpTask interface abstract class.
        final HttpParams httpParams = new HttpParams(url, "GET");
        final HttpTaskImpl httpTask = new HttpTaskImpl(httpParams);
        final HttpResult httpResult = httpTask.execute();
        ResponseEnvelope<ArrayList> userServicesEnvelope = 
            ResponseEnvelope.<ArrayList>fromJson(new String(httpResult.responseBody),
                new TypeToken<ResponseEnvelope<ArrayList>>(){}.getType());
        updateTermsOfServiceStatus(userServicesEnvelope);
        ResponseEnvelope<List<LinkedServiceRecord>> rval = new ResponseEnvelope<List<LinkedServiceRecord>>();
        rval.Status = userServicesEnvelope.Status;
        rval.SubStatus = userServicesEnvelope.SubStatus;
        rval.Message = userServicesEnvelope.Message;
        if (userServicesEnvelope.success()) {
            JSONObject r = new JSONObject(new String(httpResult.responseBody));
            JSONArray ja = r.getJSONArray("Data");
            LinkedList<LinkedServiceRecord> servList = new LinkedList<LinkedServiceRecord>();
            for (int i = 0; i < ja.length(); i++) {
                LinkedServiceRecord serviceRecord = new LinkedServiceRecord(ja.getJSONObject(i));
                servList.add(serviceRecord);
            }
            rval.Data = servList;
        }
        return rval;
    }

    public ResponseEnvelope<ServiceIdResponse> addLinkedService(LinkedServiceRecord serviceRecord) 
            throws IOException, JSONException, AppContext.LoginFailedException {
        // TODO: move these URL-generating lines out to a central place
        final String url = 
                String.format("%s://%s/api/v2/services/?%s=%s",
                        _appContext.getEncrypted()? "HTTPS" : "HTTP", _appContext.getHost(),
                        TOKEN_PARAM, URLEncoder.encode(getToken(), "UTF-8"));
        final HttpParams httpParams = new HttpParams(url, "POST");
        httpParams.requestProperties = new HashMap<String, String>();
        httpParams.requestProperties.put("content-type", "application/json");
        httpParams.body = serviceRecord.getJSON().toString().getBytes("UTF-8");
        final HttpTaskImpl httpTask = new HttpTaskImpl(httpParams);
        final HttpResult httpResult = httpTask.execute();
        ResponseEnvelope<ServiceIdResponse> serviceIdResponse =
            ResponseEnvelope.<ServiceIdResponse>fromJson(new String(httpResult.responseBody),
                    new TypeToken<ResponseEnvelope<ServiceIdResponse>>(){}.getType());
        updateTermsOfServiceStatus(serviceIdResponse);
        return serviceIdResponse;
    }

    /**
     * 
     * @param serviceId -- the ID of the service to be updated
     * @param properties -- a map of key/value pairs to be sent to the server
     *               (an empty property map should be different result from a null property map)
     * @return a response envelope for Void (no data expected)
     * @throws IOException
     * @throws JSONException
     * @throws AppContext.LoginFailedException
     */
    public ResponseEnvelope<Void> updateLinkedService(int serviceId, Map<String, String> properties)
            throws IOException, JSONException, AppContext.LoginFailedException {
        // TODO: move these URL-generating lines out to a central place
        final String url = 
                String.format(Locale.US, "%s://%s/api/v2/services/%d?%s=%s",
                        _appContext.getEncrypted()? "HTTPS" : "HTTP", _appContext.getHost(), serviceId,
                        TOKEN_PARAM, URLEncoder.encode(getToken(), "UTF-8"));
        final HttpParams httpParams = new HttpParams(url, "PUT");
        httpParams.requestProperties = new HashMap<String, String>();
        httpParams.requestProperties.put("content-type", "application/json");
        JSONObject body = new JSONObject();
        if (properties != null) {
            JSONArray jarray = new JSONArray();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                JSONObject jprop = new JSONObject();
                jprop.put("Name", entry.getKey());
                jprop.put("Value", entry.getValue());
                jarray.put(jprop);
            }
            body.put("Properties", jarray);
        }
        httpParams.body = body.toString().getBytes("UTF-8");
        final HttpTaskImpl httpTask = new HttpTaskImpl(httpParams);
        final HttpResult httpResult = httpTask.execute();
        ResponseEnvelope<Void> serviceIdResponse =
            ResponseEnvelope.<Void>fromJson(new String(httpResult.responseBody),
                    new TypeToken<ResponseEnvelope<Void>>(){}.getType());
        updateTermsOfServiceStatus(serviceIdResponse);
        return serviceIdResponse;
    }

    /**
     * 
     * @param serviceId -- the ID of the service to be deleted
     * @return a response envelope for Void (no data expected)
     * @throws IOException
     * @throws JSONException
     * @throws AppContext.LoginFailedException
     */
    public ResponseEnvelope<Void> deleteLinkedService(int serviceId)
            throws IOException, JSONException, AppContext.LoginFailedException {
        // TODO: move these URL-generating lines out to a central place
        final String url = 
                String.format(Locale.US, "%s://%s/api/v2/services/%d?%s=%s",
                        _appContext.getEncrypted()? "HTTPS" : "HTTP", _appContext.getHost(), serviceId,
                        TOKEN_PARAM, URLEncoder.encode(getToken(), "UTF-8"));
        
        final HttpParams httpParams = new HttpParams(url, "DELETE");
        final HttpTaskImpl httpTask = new HttpTaskImpl(httpParams);
        final HttpResult httpResult = httpTask.execute();
        ResponseEnvelope<Void> serviceIdResponse =
            ResponseEnvelope.<Void>fromJson(new String(httpResult.responseBody),
                    new TypeToken<ResponseEnvelope<Void>>(){}.getType());
        updateTermsOfServiceStatus(serviceIdResponse);
        return serviceIdResponse;
    }

    /**
     * Get the current TermsOfService.  Note that this call will successfully proceed even if
     * the user has <em>not</em> yet accepted TermsOfService!  This is <em>not</em> one of the calls
     * that would itself throw an error in the UserHasNotAcceptedTermsOfService kind of situation.
     */
    @Override
    public ResponseEnvelope<TermsOfService> getTermsOfService() throws IOException,
            AppContext.LoginFailedException {
        String url =
                String.format("%s://%s/api/v2/tos?%s=%s", _appContext.getEncrypted() ? "HTTPS"
                        : "HTTP", _appContext.getHost(), TOKEN_PARAM, URLEncoder.encode(getToken(), "UTF-8"));
        final HttpParams httpParams = new HttpParams(url, "GET");
        final HttpTaskImpl httpTask = new HttpTaskImpl(httpParams);
        final HttpResult httpResult = httpTask.execute();
        ResponseEnvelope<TermsOfService> tosResponse =
            ResponseEnvelope.<TermsOfService>fromJson(new String(httpResult.responseBody),
                    new TypeToken<ResponseEnvelope<TermsOfService>>(){}.getType());
        return tosResponse;
    }

    @Override
    public ResponseEnvelope<Void> acceptTermsOfService() throws IOException, AppContext.LoginFailedException {
        String url =
                String.format("%s://%s/api/v2/tos/accept?%s=%s",
                        _appContext.getEncrypted() ? "HTTPS" : "HTTP", _appContext.getHost(),
                        TOKEN_PARAM, URLEncoder.encode(getToken(), "UTF-8"));
        final HttpParams httpParams = new HttpParams(url, "POST");
        final HttpTaskImpl httpTask = new HttpTaskImpl(httpParams);
        final HttpResult httpResult = httpTask.execute();
        ResponseEnvelope<Void> tosAcceptResponse =
            ResponseEnvelope.<Void>fromJson(new String(httpResult.responseBody),
                    new TypeToken<ResponseEnvelope<Void>>(){}.getType());
        updateTermsOfServiceStatus(tosAcceptResponse);
        if (tosAcceptResponse.success()) {
            LocalBroadcastManager.getInstance(_appContext.getAndroidApplicationContext())
            .sendBroadcast(new Intent("com.renrilor.android.edudentity.terms_of_service_accepted_action"));
        }
        return tosAcceptResponse;
    }

    private synchronized void updateTermsOfServiceStatus(ResponseEnvelope<?> userServicesEnvelope) {
        updateTermsOfServiceStatus(userServicesEnvelope, /* broadcastOk */ true);
    }

    private synchronized void updateTermsOfServiceStatus(ResponseEnvelope<?> responseEnvelope, boolean broadcastOk) {
        _userMustAcceptTermsOfService = "UserHasNotAcceptedTermsOfService".
            equals(responseEnvelope.SubStatus);
        if (_userMustAcceptTermsOfService && broadcastOk)
            _appContext.broadcastUserMustAcceptTermsOfService();
    }

    private static Date nowPlusSeconds(int seconds) {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    public interface CreateTask {
        // may block on a long-running network operation.
        public UserContextImpl execute() throws IOException, AppContext.UserInfoException;

        // cancelling is OK (and supposed to work) even if the task is not under
        // way
        public void cancel();
    }

    private static class CreateTaskImpl implements CreateTask {
        // TODO: this whole class could be implemented with a map lambda over WhoAmI task, yes?
        // i.e. the apply lambda would be invoked in the main flow, and the body of the lambda would
        // contain most of the current execute code.
        private AppContextImpl _appContext;
        private LoginResponse _loginResponse;
        private WhoAmITask _whoAmITask;
        private boolean _cancelled;

        public CreateTaskImpl(AppContextImpl appContext, LoginResponse loginResponse) {
            this._appContext = appContext;
            this._loginResponse = loginResponse;
        }

        @Override
        public UserContextImpl execute() throws IOException, AppContext.UserInfoException {
            Date tokenExpiryTime = null;
            tokenExpiryTime = nowPlusSeconds(_loginResponse.getTokenExpirySeconds());
            ResponseEnvelope<UserInfo> responseEnvelope;
            synchronized (this) {
                if (_cancelled)
                    throw new IOException("Cancelled");
                _whoAmITask = new WhoAmITask(_appContext, _loginResponse);
            }
            responseEnvelope = _whoAmITask.execute();
            UserContextImpl rval = new UserContextImpl(_appContext, _loginResponse, responseEnvelope.Data, tokenExpiryTime);
            rval.updateTermsOfServiceStatus(responseEnvelope, /* broadcastOk */ false);
            return rval;
        }

        public synchronized void cancel() {
            if (_whoAmITask != null)
                _whoAmITask.cancel();
            _cancelled = true;
        }
    }

    private static class WhoAmITask {
        AppContextImpl _appContext;
        LoginResponse _loginResponse;
        private HttpTaskImpl _httpTask;
        private boolean _cancelled;

        public WhoAmITask(AppContextImpl appContext, LoginResponse loginResponse) {
            this._appContext = appContext;
            this._loginResponse = loginResponse;
        }

        public ResponseEnvelope<UserInfo> execute() throws IOException, AppContext.UserInfoException {
            String url =
                    String
                            .format("http%s://%s/api/v2/whoami?%s=%s", _appContext.getEncrypted() ? "s"
                                    : "", _appContext.getHost(), TOKEN_PARAM, URLEncoder.encode(_loginResponse
                                    .getAccessToken(), "UTF-8"));
            synchronized (this) {
                if (_cancelled)
                    throw new IOException("Cancelled");
                _httpTask = new HttpTaskImpl(new HttpParams(url, "GET"));
            }
            HttpResult r = _httpTask.execute();
            ResponseEnvelope<UserInfo> userInfoResponseEnvelope =
                    null;
            AppLog.d(TAG, "whoAmI response body string: " + new String(r.responseBody));
            AppLog.d(TAG, "Ok, now I'ma call the new one that takes a type");
            userInfoResponseEnvelope =
                ResponseEnvelope.<UserInfo>fromJson(new String(r.responseBody),
                        new TypeToken<ResponseEnvelope<UserInfo>>(){}.getType());
            AppLog.d(TAG, "UserInfo in ResponseEnvelop says user name is: "
                    + (userInfoResponseEnvelope.Data == null ? null : userInfoResponseEnvelope.Data.getFullName()));
            if (r.responseCode != 200)
                throw new AppContext.UserInfoException(userInfoResponseEnvelope);
            return userInfoResponseEnvelope;
        }

        public synchronized void cancel() {
            if (_httpTask != null)
                _httpTask.cancel();
            _cancelled = true;
        }
    }

}
