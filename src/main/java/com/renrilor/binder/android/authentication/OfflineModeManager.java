/*
 * Keeps an offline flag in memory and in a private preferences file, loading it once when
 * constructed. Only enableOffline changes the flag, and only to true. It also logs out the
 * edudentity provider.
 */
package com.renrilor.binder.android.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.module.ForApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OfflineModeManager {

    private final static String KEY_OFFLINE = "KEY_OFFLINE";
    private final static String PREFERNECES = "com.renrilor.binder.android.authentication.OfflineModeManager.Preferences";

    private final SharedPreferences preferences;
    private final EdudentityAuthenticationProvider provider;

    /**
     * Cached copy of the persisted flag, read once in the constructor, so isOffline never touches
     * preferences.
     */
    private boolean offline;

    @Inject
    public OfflineModeManager(@ForApplication Context context, EdudentityAuthenticationProvider provider) {
        this.preferences = context.getSharedPreferences(PREFERNECES, Context.MODE_PRIVATE);
        this.provider = provider;
        this.offline = preferences.getBoolean(KEY_OFFLINE, false);
    }

    public boolean isOffline() {
        return offline;
    }

    public void enableOffline() {
        offline = true;
        // The user is logged out before the flag is persisted.
        provider.logout();
        preferences.edit().putBoolean(KEY_OFFLINE, offline).apply();
    }
}
