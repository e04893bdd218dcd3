/*
 * Holds the D2L user context built from a login URL and keeps that URL in SharedPreferences. The
 * constructor restores both from a saved URL. store rebuilds and saves them, and clear, also run
 * on a RequestLogout bus event, drops them. The accessors and mutators share one lock.
 */
package com.renrilor.binder.android.authentication;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.d2lvalence.idkeyauth.ID2LAppContext;
import com.d2lvalence.idkeyauth.ID2LUserContext;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.squareup.otto.Subscribe;

import java.net.URI;

public class UserContextStore {

    private final static String TAG = UserContextStore.class.getName();
    private final static String PREF_URL = TAG + ".PREF_URL";

    private final SharedPreferences _prefs;
    private final ID2LAppContext _d2lAppContext;

    private ID2LUserContext _userContext;
    private String _loginUrl;

    public UserContextStore(SharedPreferences prefs, ID2LAppContext d2lAppContext, ThreadAwareBus bus){
        _prefs = prefs;
        _d2lAppContext = d2lAppContext;

        _loginUrl = _prefs.getString(PREF_URL, null);
        // An empty or missing saved URL leaves the user context null.
        if(!TextUtils.isEmpty(_loginUrl)){
            _userContext = createUserContext(_loginUrl);
        }
        bus.register(this);
    }

    public synchronized void store(String loginUrl){
        // Built first, so a malformed URL throws before anything is stored.
        _userContext = createUserContext(loginUrl);
        _loginUrl = loginUrl;
        _prefs.edit()
                .putString(PREF_URL, loginUrl)
                .apply();
    }

    public synchronized ID2LUserContext getUserContext(){
        return _userContext;
    }

    public synchronized String getLoginUrl(){
        return _loginUrl;
    }

    public synchronized void clear(){
        _loginUrl = null;
        _prefs.edit()
                .clear()
                .apply();
        _userContext = null;
    }

    private ID2LUserContext createUserContext(String loginUrl){
        final URI uri = URI.create(loginUrl);
        // The host is taken from the URL, while port 443 and the final true flag are fixed for
        // every URL. URI.create throws on a malformed string.
        return _d2lAppContext.createUserContext(uri, uri.getHost(), 443, true);
    }

    @Subscribe
    public void onLogout(RequestLogout event){
        // Logging out wipes the stored URL and context through the same path as clear.
        clear();
    }
}
