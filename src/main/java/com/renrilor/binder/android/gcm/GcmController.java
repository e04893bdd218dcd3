package com.renrilor.binder.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.renrilor.android.authprovider.edudentity.EdudentityAppContext;
import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.types.UserInfo;
import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.event.LoggingOut;
import com.renrilor.binder.android.event.OnLogin;
import com.renrilor.binder.android.event.OnOpenAndCloseActivity;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.rest.AccessTokenInterceptor;
import com.renrilor.binder.android.rest.NotificationService;
import com.renrilor.binder.android.rest.request.RegisterDeviceTokenBody;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.NetworkConnectionReceiver;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * A class for interacting with Google Cloud Messaging.
 */
@Singleton
public class GcmController
{
    private static final String TAG = GcmController.class.getName();
    /**
     * Worker threads post their results here, so all GcmState changes and executeNext calls happen
     * on the main thread.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    private final GcmState              _state;
    private final Context               _appContext;
    private final ThreadAwareBus        _eventBus;
    private final UserInfoState         _userInfo;
    private final AccountStore          _accountStore;

    @Inject
    public GcmController(
            @ForApplication Context appContext,
            GcmState state,
            ThreadAwareBus eventBus,
            UserInfoState userInfo,
            AccountStore accountStore)
    {
        _appContext = appContext;
        _state = state;
        _eventBus = eventBus;
        _userInfo = userInfo;
        _accountStore = accountStore;

        // This must run before checkStartService below. A version change queues the dereg and the
        // pending registration that make the service worth starting.
        checkAppVersion();

        // After this, login, logout, network and activity events can start the service.
        _eventBus.register(this);
        checkStartService(); // if user is logged in and GCM reg id is cleared (by checkAppVersion), we need to start service to get a new one
    }

    private void checkAppVersion()
    {
        // If the version changed, the old reg id is dropped. A dereg is queued for it under the
        // current user and account, and the user is marked for registration again.
        int currentVersion = getCurrentAppVersion();
        if (currentVersion != _state.getAppVersion())
        {
            // if logged in, make sure to de-reg prior to app update
            String currentUserId = getCurrentUserId();
            if (!TextUtils.isEmpty(currentUserId))
            {
                String currentGcmRegId = _state.getGcmRegistrationId();
                if (!TextUtils.isEmpty(currentGcmRegId))
                {
                    // If there is a current GCM reg and user is logged in, send a pending deregistration.
                    // Note that this may actually be a new (additional) deregistration, but that's okay
                    // because the deregistrations list must be processed serially anyway.
                    String currentStoredAccount = _accountStore.retrieve();
                    _state.addPendingDeregistration(currentUserId, currentGcmRegId, currentStoredAccount);
                }
                // Make sure we register this app version with the server once that is done
                _state.setPendingRegistrationUserId(currentUserId);
            }
            // Clear GCM reg id so a new one will be acquired
            _state.setGcmRegistrationId(null);
        }
        // This is written every time, so the next launch with the same version skips the block
        // above.
        _state.setAppVersion(currentVersion);
    }

    private int getCurrentAppVersion()
    {
        try
        {
            PackageInfo packageInfo = _appContext.getPackageManager()
                    .getPackageInfo(_appContext.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Looking up the app's own package is not expected to fail, so it is treated as
            // unrecoverable.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Get the GCM registration id, either from cache or from the GCM server.
     * This method blocks to perform IO if needed, so it should only be called
     * from background threads.
     *
     * @throws GcmRegistrationException if registration failed for any reason
     * @throws GooglePlayServicesException if Google Play Services is unavailable
     */
    public synchronized String getGcmRegId() throws GcmRegistrationException, GooglePlayServicesException
    {
        // Synchronized so two callers cannot both see an empty id and both register with GCM.
        String regId = _state.getGcmRegistrationId();
        if (!TextUtils.isEmpty(regId))
        {
            AppLog.i(TAG, "Returning cached GCM reg id");
            return regId;
        }
        else
        {
            // If registerWithGCM throws, nothing is stored, and the next call tries again.
            regId = registerWithGCM();
            _state.setGcmRegistrationId(regId);
            return regId;
        }
    }

    @Subscribe
    public void onLogin(OnLogin event)
    {
        String newUserId = getCurrentUserId();
        // With no current user this is null, which clears any pending registration.
        _state.setPendingRegistrationUserId(newUserId);
        AppLog.i(TAG, "onLogin: set pending reg user id to: " + newUserId);

        String gcmRegId = _state.getGcmRegistrationId();
        if (!TextUtils.isEmpty(gcmRegId))
        {
            // if previously logged out, there may still be a un-executed dereg for the user we just logged in as
            // because this login is pending
            _state.removePendingDeregistration(newUserId, gcmRegId);
            AppLog.i(TAG, "Remove any pending dereg for {user:" + newUserId + ", gcmRegId:" + gcmRegId + "}");
        }
        else
        {
            AppLog.i(TAG, "Currently have no gcm reg id that we could have a pending dereg for");
        }
        checkStartService();
    }

    @Subscribe
    public void onLogout(LoggingOut event)
    {
        AppLog.i(TAG, "onLogout: clear pending registration");
        // Cleared first so the service won't register the user who is leaving.
        _state.setPendingRegistrationUserId(null);
        // Make sure the old user is deregistered
        String oldUserId = event.userId;
        String oldGcmRegId = _state.getGcmRegistrationId();
        if (!TextUtils.isEmpty(oldGcmRegId))
        {
            // The dereg carries the leaving user's stored account, so it can still authenticate
            // after a later login replaces the store.
            _state.addPendingDeregistration(oldUserId, oldGcmRegId, event.storedAccount);
            checkStartService();
        }
        else
        {
            AppLog.i(TAG, "Currently have no gcm reg id for which to to add a pending dereg");
        }
    }

    @Subscribe
    public void onNetworkConnectionChanged(NetworkConnectionReceiver.NetworkConnectionChangeEvent event)
    {
        // If we come online and have registration work to do, get started right away.
        if (event.connected)
        {
            checkStartService();
        }
    }

    @Subscribe
    public void onActivity(OnOpenAndCloseActivity event)
    {
        // COULD ISSUE: if user opens and closes an utterly heinous number of activities in rapid succession,
        // we might prematurely execute a registration/dereg with CPS when gcm reg id and user are being rapidly switched.
        // won't fail, but may cause momentary over or under-registration (i.e. under/over-receiving notifications for
        // the time it takes us to notice where we are in the lifecycle log of user/gcm-registration-id and get into
        // sync again).

        if (event.isOpen)
        {
            checkStartService();
        }
    }

    private String registerWithGCM() throws GcmRegistrationException, GooglePlayServicesException
    {
        // Checked first, so missing Play Services surfaces as GooglePlayServicesException rather
        // than as an IOException from register.
        checkGooglePlayServicesAvailable();

        try
        {
            AppLog.i(TAG, "Acquiring GCM registration id...");
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(_appContext);
            // This is a blocking network call, which is why getGcmRegId must stay off the main
            // thread.
            String regId = gcm.register(_appContext.getString(R.string.gcm_sender_id));
            AppLog.i(TAG, "Acquired GCM registration id: " + regId);
            return regId;
        }
        catch (IOException e)
        {
            AppLog.i(TAG, "Failed to acquire reg id from GCM");
            // Wrapped so callers handle a single checked type for GCM failures.
            throw new GcmRegistrationException(e);
        }
    }

    private void checkGooglePlayServicesAvailable() throws GooglePlayServicesException
    {
        int i = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_appContext);
        if (i != ConnectionResult.SUCCESS)
        {
            throw new GooglePlayServicesException(i);
        }
    }

    private void checkStartService()
    {
        // Repeated starts are harmless because the service ignores them while _running is set.
        if (_state.isActionRequired())
        {
            AppLog.i(TAG, "checkStartService(): Action required; starting service...");
            Intent intent = new Intent(_appContext, GcmService.class);
            _appContext.startService(intent);
        }
        else
        {
            AppLog.i(TAG, "checkStartService(): No action required");
        }
    }

    private String getCurrentUserId()
    {
        UserInfo info = _userInfo.getUserInfo();
        return info == null ? null : info.getUserIdentifier();
    }

    /**
     * Service that performs pending registrations and deregistrations with CPS
     * in the background.
     */
    public static class GcmService extends Service
    {
        private static final String TAG = GcmController.class.getName() + "$" + GcmService.class.getSimpleName();

        @Inject protected GcmController _gcmController;
        @Inject protected GcmState _state;
        @Inject protected ThreadAwareBus _eventBus;
        @Inject protected RestAdapter.LogLevel _restLogLevel;
        @Inject protected EdudentityAppContext _edudentityAppContext;
        @Inject protected AccountStore _accountStore;

        /**
         * At most one registration or dereg is in flight at a time. The queue is worked through
         * serially from executeNext.
         */
        private boolean _running = false;
        /**
         * RequestLogout sets this on the main thread while the worker thread is registering. It is
         * read once the result is posted back.
         */
        private boolean _loggedOutDuringRegisterWithCps;

        @Override
        public void onCreate()
        {
            super.onCreate();
            AppLog.i(TAG, "onCreate()");
            // Fields are injected before bus registration, because the handlers read them.
            BinderApplication.get(this).getObjectGraph().inject(this);
            _eventBus.register(this);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId)
        {
            AppLog.i(TAG, "onStartCommand");
            if (!_running)
            {
                _running = true;
                executeNext();
            }
            else
                AppLog.i(TAG, "already running; never mind");
            // START_STICKY asks the system to restart a killed service. The restart re-enters here
            // and picks up the work still recorded in GcmState.
            return START_STICKY;
        }

        private void executeNext()
        {
            AppLog.i(TAG, "executeNext()");

            // Perform any required registration with the CPS immediately
            String pendingUserId = _state.getPendingRegistrationUserId();
            // A pending registration always runs before any deregistration. Deregs only run when
            // no registration is pending.
            if (!TextUtils.isEmpty(pendingUserId))
            {
                AppLog.i(TAG, "Executing pending registration with CPS (user:" + pendingUserId + ")...");
                // Reset for each attempt, so only a logout during this attempt counts.
                _loggedOutDuringRegisterWithCps = false;
                final String pendingUserId_f = pendingUserId;
                // The account is read now, on the main thread. The worker then authenticates as
                // this user even if a logout changes the store in the meantime.
                final String storedAccount = _accountStore.retrieve();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        registerWithCpsThread(pendingUserId_f, storedAccount);
                    }
                }).start();
            }
            // Execute any required pending deregistrations of users
            else
            {
                final GcmState.Deregistration dereg =  _state.getPendingDeregistration();
                if (dereg != null)
                {
                    AppLog.i(TAG, "Executing pending DE-registration with CPS" + dereg + "...");
                    new Thread(new Runnable()
                        {
                        @Override
                        public void run()
                        {
                            deregisterWithCpsThread(dereg);
                        }
                    }).start();
                }
                else
                {
                    AppLog.i(TAG, "Nothing to do; stopping self");
                    stop();
                }
            }
        }

        private void registerWithCpsThread(final String userId, final String storedAccount)
        {
            final boolean success = registerWithCPS(storedAccount);
            // The result is handled on the main thread, the same thread as onStartCommand and the
            // bus handlers.
            MAIN_THREAD.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onRegisterWithCpsComplete(success, userId, storedAccount);
                }
            });
        }

        /**
         * Every failure collapses to false. The caller then stops and leaves the registration
         * pending for a later retry.
         */
        private boolean registerWithCPS(String storedAccount)
        {
            try
            {
                // This may block while acquiring a reg id from GCM.
                String regId = _gcmController.getGcmRegId();
                RegisterDeviceTokenBody body = new RegisterDeviceTokenBody(regId);
                NotificationService service = createNotificationService(new MemoryAccountStore(storedAccount));
                BaseResponse response = service.registerDeviceToken(body);
                if (response.isSuccessful())
                {
                    AppLog.i(TAG, "Successfully registered for push notifications with CPS");
                    return true;
                }
                else
                    AppLog.e(TAG, "FAILED to register for push notifications with CPS: " + response.getCode() + "(" + response.getMessage() + ")");
            }
            catch (GooglePlayServicesException e)
            {
                AppLog.e(TAG, "FAILED to register for push notifications with CPS: " + e);
            }
            catch (GcmRegistrationException e)
            {
                AppLog.e(TAG, "FAILED to register for push notifications with CPS: " + e);
            }
            catch (RetrofitError e)
            {
                AppLog.e(TAG, "FAILED to register for push notifications with CPS: " + e);
            }
            catch (BaseResponse.UnexpectedCodeException e)
            {
                AppLog.e(TAG, "FAILED to register for push notifications with CPS: " + e);
            }

            return false;
        }

        private void onRegisterWithCpsComplete(boolean success, String userId, String storedAccount)
        {
            AppLog.i(TAG, "onRegisterWithCpsComplete(success:" + success + ", user:" + userId + ")");

            if (success)
            {
                if (!_loggedOutDuringRegisterWithCps)
                {
                    AppLog.i(TAG, "Clearing pending registration");
                    // Cleared only when no logout happened, so a later login's pending user is not
                    // wiped.
                    _state.setPendingRegistrationUserId(null);
                }
                // If we logged out while performing registration, we have to make sure to do a de-registration because:
                // a: if we logged out and no-one logged in again, the normal logout handling will already be added
                // b: if we logged out and in again, we will still be registered to receive notifications for the previous session,
                //     so we have to deregister that user and register the new user.  We can allow multiple re-registrations for
                //     the same user to pile up in the de-registration queue because of course they will only execute serially.
                else
                {
                    AppLog.i(TAG, "Logout during registration detected");

                    // Don't deregister if we have logged back in as the same user!!!!
                    // If we do, we will effectively silently stop getting push notifications for the user.
                    String currentUserId = _gcmController.getCurrentUserId();
                    if (!TextUtils.equals(currentUserId, userId))
                    {
                        // Queued with the account captured when registration began, so the dereg
                        // authenticates as the old user.
                        _state.addPendingDeregistration(userId, _state.getGcmRegistrationId(), storedAccount);
                    }
                    else
                    {
                        AppLog.i(TAG, "Don't deregister because we have logged back in as the same user:" + userId);
                    }
                }

                // Keep going
                executeNext();
            }
            else
            {
                // A failure keeps the pending registration, and nothing retries it until the next
                // checkStartService.
                AppLog.i(TAG, "Registration with CPS failed (user:" + userId + "); stopping self (try again later)");

                // MUST keep pending registration (don't clear) in this case!!
                stop();
            }
        }

        /**
         * Only NetworkError keeps a dereg queued. Success and ServerError both remove it.
         */
        private enum DeregResult
        {
            Success,
            NetworkError,
            ServerError
        }

        private void deregisterWithCpsThread(final GcmState.Deregistration dereg)
        {
            final DeregResult result = deregisterWithCps(dereg);
            MAIN_THREAD.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onDeregisterWithCpsComplete(result, dereg);
                }
            });
        }

        private DeregResult deregisterWithCps(GcmState.Deregistration deregistration)
        {
            // Create NotificationService with proper authentication to perform de-reg
            NotificationService service = createNotificationService(_state.getAccountStore(deregistration.userId));
            try
            {
                BaseResponse rsp = service.deregisterDeviceToken(deregistration.gcmRegistrationId);
                if (rsp.isSuccessful())
                    return DeregResult.Success;
                else
                    return DeregResult.ServerError;
            }
            catch (RetrofitError e)
            {
                // Any failure other than a network error counts as a server error. That drops the
                // dereg, so a request the server rejects cannot stall the queue.
                if (e.isNetworkError())
                    return DeregResult.NetworkError;
                else
                    return DeregResult.ServerError;
            }
        }

        private void onDeregisterWithCpsComplete(DeregResult result, GcmState.Deregistration dereg)
        {
            if (result == DeregResult.NetworkError)
            {
                AppLog.i(TAG, "DE-registration with CPS" + dereg +" failed with " +
                        "NETWORK error; stopping self (try again later)");
                // The dereg stays queued. A later reconnect or activity open retries it through
                // checkStartService.
                stop();
            }
            else
            {
                AppLog.i(TAG, "Deregistration with CPS complete(" + result.name() + ")" + dereg + "; removing");

                // Even on server error, clear dereg
                _state.removePendingDeregistration(dereg);

                // Keep going
                executeNext();
            }
        }

        NotificationService createNotificationService(AccountStore accountStore)
        {
            // A new adapter is built for each call, so requests use the token of the given account
            // rather than the current login.
            RestAdapter.Builder builder = new RestAdapter.Builder();
            builder.setEndpoint(com.renrilor.binder.android.Config.Gcm.NOTIFICATION_SERVICE_HOST);
            builder.setRequestInterceptor(createInterceptor(accountStore));
            builder.setLogLevel(_restLogLevel);
            return builder.build().create(NotificationService.class);
        }

        RequestInterceptor createInterceptor(AccountStore accountStore)
        {
            return new AccessTokenInterceptor(createEdudentityAuthProvider(accountStore));
        }

        private EdudentityAuthenticationProvider createEdudentityAuthProvider(
                AccountStore storedAccount)
        {
            return new EdudentityAuthenticationProvider(_edudentityAppContext, storedAccount);
        }

        @Subscribe
        public void onLogout(RequestLogout event)
        {
            // This only sets a flag, and the decision is made when registration completes. Because
            // executeNext resets it, a logout while idle has no effect.
            _loggedOutDuringRegisterWithCps = true;
        }

        private void stop()
        {
            // Cleared before stopSelf, so a start that arrives afterwards begins new work.
            _running = false;
            stopSelf();
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            AppLog.i(TAG, "onDestroy()");
            _eventBus.unregister(this);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent)
        {
            // The service is only started, never bound.
            return null;
        }
    }
}
