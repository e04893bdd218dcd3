package com.renrilor.binder.android.ui.headless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.app.LoginActivity;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Fragment with no view, used for handling global logout requests.
 * 
 * @file LogoutFragment.java
 */
public class LogoutFragment extends Fragment {

    @Inject EdudentityAuthenticationProvider mProvider;
    @Inject ThreadAwareBus mBus;
    @Inject OfflineModeManager offlineManager;


    /** {@inheritDoc} */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Note that we defer injection until the containing activity is created
        ((BaseActivity)getActivity()).getObjectGraph().inject(this); 
    }

    /** {@inheritDoc} */
    @Override public void onPause() {
        super.onPause();

        // Unregistering on pause means logout requests are not handled while the fragment is not
        // resumed.
        mBus.unregister(this);
    }

    /** {@inheritDoc} */
    @Override public void onResume() {
        super.onResume();

        // Registration must come before the check below, because logout() posts on the bus and
        // this fragment only receives the event while registered.
        mBus.register(this);

        // Log out unless we're already authed or we're offline.
        if(!mProvider.isAuthenticated() && !offlineManager.isOffline()) {
            logout();
        }
    }

    /**
     * React to the logout requests by redirecting to the login page
     */
    @Subscribe public void notify(RequestLogout event) {
        // Every RequestLogout posted on the bus ends here, including those from EulaCheckFragment.
        doLogout();
    }

    /**
     * Will trigger doLogout(): posts a logout event.
     */
    public void logout() {
        // Post a logout request on the bus
        mBus.post(new RequestLogout());
    }

    /**
     * Run the logout logic: redirect to the login screen
     */
    private void doLogout() {
        Activity self = getActivity();
        Intent intent = new Intent(self, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task. Finishing
        // the current activity also drops it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        self.startActivity(intent);
        self.finish();
    }

}
