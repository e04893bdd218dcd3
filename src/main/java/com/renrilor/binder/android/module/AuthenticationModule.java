package com.renrilor.binder.android.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.d2lvalence.idkeyauth.ID2LAppContext;
import com.d2lvalence.idkeyauth.implementation.D2LAppContext;
import com.renrilor.android.authprovider.edudentity.EdudentityAppContext;
import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.binder.android.Config;
import com.renrilor.binder.android.authentication.AccessTokenAuthenticationProvider;
import com.renrilor.binder.android.authentication.EdudentityAccountStore;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Accounts and sign-in: the identity service's app context and provider, the stored account, the
 * content server's token provider, and the LMS app context with the stored LMS user context.
 */
@Module(
    complete = false,
    library = true
)
public class AuthenticationModule {

    // Preference file names. Each store has a file of its own, because UserContextStore.clear()
    // wipes its whole file.
    private final static String PREF_ACCOUNT =
            "com.renrilor.binder.android.module.AuthenticationModule.Preferences.Account";

    private final static String PREF_USER_CONTEXT =
            "com.renrilor.binder.android.module.AuthenticationModule.Preferences.UserContext";

    @Provides @Singleton
    EdudentityAppContext providesEdudentityAppContext() {
        return new EdudentityAppContext.Builder(
                Config.Edudentity.APP_ID, Config.Edudentity.APP_KEY, Config.Edudentity.HOST).build();
    }

    @Provides @Singleton
    AccountStore providesAccountStore(@ForApplication final Context context) {
        return new EdudentityAccountStore(context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE));
    }

    /** One provider for the process, so a sign-in or sign-out is seen by everything holding it. **/
    @Provides @Singleton
    EdudentityAuthenticationProvider providesEdudentityAuthenticationProvider(
            final EdudentityAppContext appContext, final AccountStore accountStore) {
        return new EdudentityAuthenticationProvider(appContext, accountStore);
    }

    /** Adds the signed-in user's access token to content server URLs. **/
    @Provides @Singleton
    AccessTokenAuthenticationProvider providesAccessTokenAuthenticationProvider(
            final EdudentityAuthenticationProvider provider) {
        return new AccessTokenAuthenticationProvider(Config.Cps.HOST, provider);
    }

    @Provides @Singleton
    ID2LAppContext providesD2LAppContext() {
        return new D2LAppContext(Config.Lms.APP_ID, Config.Lms.APP_KEY);
    }

    @Provides @Singleton
    UserContextStore providesUserContextStore(@ForApplication final Context context,
                                              final ID2LAppContext appContext,
                                              final ThreadAwareBus bus) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_USER_CONTEXT, Context.MODE_PRIVATE);
        return new UserContextStore(prefs, appContext, bus);
    }
}
