/*
 * Caches one UserInfo object in memory and mirrors it into SharedPreferences as a Gson JSON string
 * under a single key. It is loaded once at construction and rewritten or removed on set and clear.
 */
package com.renrilor.binder.android.state;

import android.content.SharedPreferences;

import com.renrilor.android.authprovider.edudentity.types.UserInfo;
import com.renrilor.binder.android.module.ForConfig;
import com.google.gson.Gson;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class for tracking user info state.
 */
@Singleton
public class UserInfoState {

    private static final String KEY_USERINFO = "Edudentity.UserInfo";

    private SharedPreferences mPreferences;
    private UserInfo mUserInfo;

    @Inject public UserInfoState(@ForConfig("UserInfoState") SharedPreferences preferences) {
        mPreferences = preferences;
        Gson gson = new Gson();
        // With nothing stored, the empty default string is parsed, which Gson turns into null, so
        // getUserInfo() returns null until setUserInfo() runs.
        mUserInfo = gson.fromJson(mPreferences.getString(KEY_USERINFO,""), UserInfo.class);
    }


    public void clear() {

        mPreferences.edit()
                .remove(KEY_USERINFO)
                .apply();
        mUserInfo = null;
    }


    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /*
        Saves the user's info to preferences as a json string
     */
    public void setUserInfo(UserInfo userInfo) {
        // The in-memory copy changes right away, while the JSON write is applied asynchronously.
        mUserInfo = userInfo;
        Gson gson = new Gson();
        mPreferences.edit().putString(KEY_USERINFO, gson.toJson(mUserInfo, UserInfo.class)).apply();
    }

}
