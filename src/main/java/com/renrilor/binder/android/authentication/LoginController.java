/*
 * Signs a user in through edudentity OAuth by password, session or Facebook token, then fetches
 * the user's profile and announces the result on the event bus. Each login builds an OAuthTask and
 * wraps it in an Rx chain that runs the grant, hands the credentials to the shared provider, runs
 * a WhoAmI request and delivers the UserInfo to this class as the chain's Observer. Success stores
 * the profile in UserInfoState and posts OnLogin; a failure posts OnLoginError with a readable
 * message. A RequestLogout on the bus posts LoggingOut, clears the stored profile and logs the
 * provider out.
 */
package com.renrilor.binder.android.authentication;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.OAuthResponse;
import com.renrilor.android.authprovider.edudentity.response.WhoAmIResponse;
import com.renrilor.android.authprovider.edudentity.task.OAuth;
import com.renrilor.android.authprovider.edudentity.task.OAuthTask;
import com.renrilor.android.authprovider.edudentity.task.Registration;
import com.renrilor.android.authprovider.edudentity.types.Credentials;
import com.renrilor.android.authprovider.edudentity.types.Session;
import com.renrilor.android.authprovider.edudentity.types.UserInfo;
import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.event.LoggingOut;
import com.renrilor.binder.android.event.OnLogin;
import com.renrilor.binder.android.event.OnLoginError;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.NetworkConnectionException;
import com.renrilor.binder.android.util.NetworkUtils;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Singleton
public class LoginController implements Observer<UserInfo>{

    /**
     * Grant error code that makes the controller re-send a verification email before failing the
     * login.
     */
    public static final String ERROR_EMAIL_NOT_VERIFIED = "email_not_verified";

    private final Context mContext;

    private final ThreadAwareBus mBus;

    private final EdudentityAuthenticationProvider mProvider;

    private final AccountStore mAccountStore;

    private final UserInfoState mUserInfoState;

    private final static String TAG = "LoginController";

    /**
     * The login chain in progress; each new login replaces it, so at most one chain feeds this
     * observer.
     */
    private Subscription mSubscription;
    /**
     * Set only by the password login and used for one re-send of the verification email, then
     * nulled.
     */
    private String mEmailAddress;

    @Inject
    public LoginController(@ForApplication Context context,
                           ThreadAwareBus eventBus,
                           EdudentityAuthenticationProvider authenticationProvider,
                           AccountStore accountStore,
                           UserInfoState userInfoState) {
        mContext = context;
        mBus = eventBus;
        mProvider = authenticationProvider;
        mAccountStore = accountStore;
        mUserInfoState = userInfoState;

        // Registering here lets the bus deliver RequestLogout to notify.
        mBus.register(this);
    }

    public void login(String email, String password) {
        // Remembered so an unverified-email response can re-send the verification mail to this
        // address.
        mEmailAddress = email;
        login(getTask(email, password));
    }

    public void login(Session session) {
        login(getTask(session));
    }

    public void login(String facebookToken) {
        login(getTask(facebookToken));
    }

    @Subscribe
    public void notify(RequestLogout event) {
        // Must run first, because it reads the profile that the next line clears.
        postLoggingOutEvent();
        mUserInfoState.clear();
        mProvider.logout();
    }

    private void postLoggingOutEvent() {
        final UserInfo userInfo = mUserInfoState.getUserInfo();
        if (userInfo != null) {
            String userId = userInfo.getUserIdentifier();
            // The stored account string is sent as the user name in the LoggingOut event.
            String userName = mAccountStore.retrieve();
            mBus.post(new LoggingOut(userId, userName));
        }
    }

    private void login(OAuthTask task) {
        // Cancels a login still in flight so its results cannot reach this observer after the new
        // one starts.
        resetSubscription();
        // Grant, then credentials, then WhoAmI task, then UserInfo. The inner
        // subscribeOn(Schedulers.io()) calls decide where the network work runs, so it stays off
        // the main thread; without observeOn, onNext and onError run on the thread that emitted
        // them.
        mSubscription = getEdudentityTaskObservable(task)
                .map(mapCredentialToWhoAmITask())
                .flatMap(createUserInfoObservableFromWhoAmITask())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    private void resetSubscription() {
        if(mSubscription != null && !mSubscription.isUnsubscribed())
        {
            mSubscription.unsubscribe();
        }
        mSubscription = null;
    }

    @Override
    public void onCompleted() {
        // Releases the finished chain, so the next login starts from a null subscription.
        resetSubscription();
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Error logging in.", e);

        String message = e.getMessage();
        // Network failures get one localized message in place of the low-level text; other errors,
        // OAuthException included, keep their own message.
        if (e instanceof IOException) {
            message = mContext.getString(R.string.error_network);
        }
        mBus.post(new OnLoginError(message));
    }

    @Override
    public void onNext(UserInfo userInfo) {
        final Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("mode", "edudentity");
        // Records a LOGIN analytics event tagged mode=edudentity.
        FirebaseAnalytics.getInstance(mContext).logEvent("LOGIN", analyticsBundle);

        // Stored before OnLogin is posted, so subscribers that read UserInfoState see the new
        // user.
        mUserInfoState.setUserInfo(userInfo);
        mBus.post(new OnLogin());
    }

    private OAuthTask getTask(String email, String password) {
        return new OAuth.PasswordGrant(mProvider, email, password);
    }

    private OAuthTask getTask(Session session) {
        return new OAuth.SessionGrant(mProvider, session);
    }

    private OAuthTask getTask(String facebookToken) {
        // The Facebook app id comes from resources and is sent with the user's token.
        return new OAuth.FacebookGrant(mProvider, mContext.getString(R.string.fb_id), facebookToken);
    }

    private Observable<Credentials> getEdudentityTaskObservable(final OAuthTask task) {
        return Observable.create(new Observable.OnSubscribe<Credentials>() {
            @Override
            public void call(Subscriber<? super Credentials> subscriber) {
                // Checks the provider host first, so an unreachable server fails at once with the
                // network message and the grant never runs.
                if (!NetworkUtils.isReachable(mContext, mProvider.getHost())) {
                    subscriber.onError(new NetworkConnectionException(mContext.getString(R.string.error_network)));
                    return;
                }
                try {
                    OAuthResponse response = task.execute();
                    // A successful grant emits one Credentials and completes.
                    if (response.success()) {
                        subscriber.onNext(Credentials.fromResponse(response));
                        subscriber.onCompleted();
                    } else {
                        String error = response.getError();
                        // Example: a password login for an unverified address re-sends the
                        // verification mail, clears the remembered email, then fails with the
                        // unverified-email message. A session or Facebook login after that skips
                        // the re-send, because mEmailAddress is now null.
                        if (error.equals(ERROR_EMAIL_NOT_VERIFIED)) {
                            if (!TextUtils.isEmpty(mEmailAddress)) {
                                try {
                                    new Registration.Verify(mProvider, mEmailAddress).execute();
                                } catch (Exception ex) {
                                    AppLog.e(TAG, "Failed to re-send verification email: " + ex.getLocalizedMessage());
                                }

                                mEmailAddress = null;
                            }

                            subscriber.onError(new OAuthException(mContext.getString(R.string.error_unverified_email)));
                        } else if (error.equals("user_must_accept_service_agreement")) {
                            subscriber.onError(new OAuthException(mContext.getString(R.string.error_user_must_accept_service_agreement)));
                        } else if (error.equals("credentials_locked")) {
                            subscriber.onError(new OAuthException(mContext.getString(R.string.error_credentials_locled)));
                        } else {
                            // Any other code falls back to the server's description text.
                            subscriber.onError(new OAuthException(response.getDescription()));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }

        }).subscribeOn(Schedulers.io());

    }

    private Func1<Credentials, Registration.WhoAmITask> mapCredentialToWhoAmITask() {
        return new Func1<Credentials, Registration.WhoAmITask>() {
            @Override
            public Registration.WhoAmITask call(Credentials credentials) {
                // The shared provider receives the new credentials here, so the WhoAmI request and
                // later authenticated calls use them.
                mProvider.setCredentials(credentials);
                return new Registration.WhoAmITask(mProvider);
            }
        };
    }

    private Func1<Registration.WhoAmITask, Observable<UserInfo>> createUserInfoObservableFromWhoAmITask() {
        return new Func1<Registration.WhoAmITask, Observable<UserInfo>>() {
            @Override
            public Observable<UserInfo> call(final Registration.WhoAmITask whoAmITask) {
                return Observable.create(new Observable.OnSubscribe<UserInfo>() {

                    @Override
                    public void call(Subscriber<? super UserInfo> subscriber) {
                        try {
                            WhoAmIResponse response = whoAmITask.execute();
                            if (response.success()) {
                                subscriber.onNext(response.getUserInfo());
                            } else {
                                // A non-success WhoAmI response becomes a generic failure message.
                                subscriber.onError(new Exception(mContext.getString(R.string.whoami_failure_message)));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }

                    }
                }).subscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * Carries a user-facing message; getMessage returns it, and onError forwards it in
     * OnLoginError.
     */
    public class OAuthException extends Throwable {

        private final String mMessage;

        public OAuthException(String message) {
            mMessage = message;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }

    }
}
