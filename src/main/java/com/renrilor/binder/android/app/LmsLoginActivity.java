package com.renrilor.binder.android.app;

import android.app.Activity;
import android.os.Bundle;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.importing.events.LmsLoginEvent;
import com.renrilor.binder.android.ui.LmsLoginFragment;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Signs the user in to an LMS whose host has been validated. Hosts LmsLoginFragment, whose WebView
 * shows the LMS login page; once the page sends the user back with their keys, the login URL is
 * stored as the user context and the activity finishes with RESULT_OK.
 */
public class LmsLoginActivity extends AuthenticatedActivity {

    private static final String TAG = LmsLoginActivity.class.getName();
    private static final String EXTRA_LMS_HOST = TAG + ".EXTRA_LMS_HOST";

    @Inject
    protected UserContextStore _userContextStore;

    public static Bundle createExtras(String lmsHost) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_LMS_HOST, lmsHost);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lms_login);

        // After recreation the FragmentManager has restored the fragment already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_lms_login, LmsLoginFragment.createInstance(getIntent().getStringExtra(EXTRA_LMS_HOST)))
                    .commit();
        }
    }

    /**
     * The login page redirected to the app's return URL. A URL without the user's keys (the user
     * did not sign in) leaves no stored account.
     */
    @Subscribe
    public void onLmsLogin(LmsLoginEvent event) {
        _userContextStore.store(event.url);
        if (_userContextStore.getUserContext() == null) {
            _userContextStore.clear();
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
