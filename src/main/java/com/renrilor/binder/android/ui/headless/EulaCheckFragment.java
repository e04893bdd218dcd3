/*
 * Decides at each resume whether the signed-in user must see EulaActivity. If the EULA client's
 * current result requires action, it opens the activity straight away. Otherwise it starts an
 * update check, and the inner receiver opens the activity when that result allows action.
 * onActivityResult turns a rejection or app exit from that activity into a RequestLogout on the
 * bus. userId is shared state between onResume, showEulaActivity and the receiver, and the
 * receiver is registered only between onResume and onPause.
 */
package com.renrilor.binder.android.ui.headless;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renrilor.android.authprovider.edudentity.types.UserInfo;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.app.EulaActivity;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.ui.EulaSyncFragment;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.core.eulaclient.EulaClientReceiver;

import javax.inject.Inject;

/**
 * This fragment checks if the EULA needs to launch, and does so.
 *
 * If the user rejects the EULA or a required app update, or exits, it posts a RequestLogout.
 */
public class EulaCheckFragment extends Fragment {

    /**
     * This is the class name, usable as a tag when adding the fragment.
     */
    public static final String FRAGMENT_TAG = EulaCheckFragment.class.getName();

    @Inject UserInfoState userInfoState;
    @Inject ThreadAwareBus mBus;

    private String userId;
    private EulaClient eulaClient;

    /**
     * The same receiver instance is registered and deregistered on every resume and pause.
     */
    private EulaClientReceiver eulaReceiver = new EulaReceiver();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injecting in onCreate sets userInfoState and mBus before onResume uses them.
        BinderApplication.get(getActivity()).getObjectGraph().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered before the update check starts below.
        eulaReceiver.register(getActivity());
        eulaClient = EulaClientManager.getEulaClient();

        // With no user info, the fragment does nothing, and userId keeps any value from an earlier
        // resume.
        UserInfo userInfo = userInfoState.getUserInfo();
        if(userInfo != null) {
            userId = userInfo.getUserIdentifier();

            // A required action skips the update check and opens the EULA screen without a result.
            if(eulaClient.getCurrentResult(userId).actionRequired()) {
                // Launch activity first
                requiredActionShowEulaActivity();
            } else {
                // Check for updates; eulaReceiver handles the result
                eulaClient.launchAppAndEulaUpdatesCheck(userId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        eulaReceiver.deregister(getActivity());
    }


    private void requiredActionShowEulaActivity() {
        // A null result tells EulaActivity.createArgs that no update check result is available.
        showEulaActivity(null);
    }

    private void showEulaActivity(AppAndEulaUpdateResult result) {
        Bundle args = EulaActivity.createArgs(userId, result);
        Intent intent = new Intent(getActivity(), EulaActivity.class);
        intent.putExtras(args);
        // The request code is the ordinal of EulaSync, and onActivityResult maps it back with
        // values()[requestCode]. Every request code that reaches that method must therefore be a
        // valid ActivityRequestCode ordinal.
        startActivityForResult(intent, BaseActivity.ActivityRequestCode.EulaSync.ordinal());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseActivity.ActivityRequestCode activityRequestCode
            = BaseActivity.ActivityRequestCode.values()[requestCode];

        if(activityRequestCode == BaseActivity.ActivityRequestCode.EulaSync) {
            EulaSyncFragment.EulaSyncExitStatus exitStatus
                = EulaSyncFragment.EulaSyncExitStatus.values()[resultCode];

            // Any exit status not listed here falls through the switch and leaves the user signed
            // in.
            switch(exitStatus) {
                case RejectRequiredAppUpdate:
                case RejectEula:
                case AppExit:
                    mBus.post(new RequestLogout());
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private class EulaReceiver extends EulaClientReceiver {
        @Override
        protected void onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult result, String userIdentifier) {
            // Results for any other user identifier are ignored, so a check started for an earlier
            // user cannot open the EULA for the current one.
            if(!userIdentifier.equals(userId)) {
                // Mismatch users, abort
                return;
            }

            // The check result is forwarded to EulaActivity only when it allows an action;
            // otherwise nothing is shown.
            if(result.actionPossible()) {
                showEulaActivity(result);
            }
        }
    }


}
