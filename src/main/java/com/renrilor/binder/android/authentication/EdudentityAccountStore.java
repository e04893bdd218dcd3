/*
 * Saves and reads one account string in SharedPreferences under a fixed key, with the default key
 * used when none is given. When nothing is stored, retrieve falls back to the configured default
 * account. Writes and removals use apply, so they update memory at once and reach disk
 * asynchronously.
 */
package com.renrilor.binder.android.authentication;

import android.content.SharedPreferences;

import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.binder.android.Config;

public class EdudentityAccountStore implements AccountStore {

    private static final String DEFAULT_KEY
            = "com.renrilor.binder.android.authentication.EdudentityAccountStore.credentials";

    private final SharedPreferences mSharedPreferences;
    /**
     * A separate key lets several stores share one preferences file without overwriting each
     * other.
     */
    private final String mKey;

    public EdudentityAccountStore(SharedPreferences sharedPreferences, String key) {
        mSharedPreferences = sharedPreferences;
        mKey = key;
    }

    public EdudentityAccountStore(SharedPreferences sharedPreferences) {
        this(sharedPreferences, DEFAULT_KEY);
    }

    @Override
    public String retrieve() {
        // When the key is absent, the configured default is returned rather than null.
        return mSharedPreferences.getString(mKey, Config.Edudentity.DEFAULT_STORED_ACCOUNT);
    }

    @Override
    public void store(String account) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mKey, account);
        editor.apply();
    }

    @Override
    public void clear() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only this key is removed; other entries in the same preferences file stay.
        editor.remove(mKey);
        editor.apply();
    }
}
