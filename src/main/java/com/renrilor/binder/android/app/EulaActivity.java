/*
 * Hosts EulaSyncFragment for one user and hands its outcome back to the caller as the activity's
 * result code. Callers build the launch extras with createArgs. onCreate unpacks them, adds the
 * fragment and sets a default result. The bus subscription then replaces that result and finishes
 * when the sync reports completion.
 */
package com.renrilor.binder.android.app;

import android.content.Intent;
import android.os.Bundle;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.ui.EulaSyncFragment;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult;
import com.squareup.otto.Subscribe;

public class EulaActivity extends AuthenticatedActivity {
    private static final String TAG = EulaActivity.class.getName();
    private static final String USER_ID_BUNDLE_KEY = TAG + ".userID";
    private static final String RESULT_BUNDLE_KEY = TAG + ".result";
    private static final String FRAGMENT_TAG = TAG + "eulaFragment";

    /**
     * The update result is optional and is stored as a nested bundle; onCreate rebuilds it only
     * when that key is present.
     */
    public static Bundle createArgs(String userId, AppAndEulaUpdateResult result) {
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID_BUNDLE_KEY, userId);

        if (result != null) {
            bundle.putBundle(RESULT_BUNDLE_KEY, result.toBundle());
        }

        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_activity);
        Intent intent = getIntent();
        final String userId = intent.getStringExtra(USER_ID_BUNDLE_KEY);

        AppAndEulaUpdateResult appAndEulaUpdateResult = null;
        if (intent.getExtras().containsKey(RESULT_BUNDLE_KEY)) {
            appAndEulaUpdateResult = AppAndEulaUpdateResult.fromBundle(intent.getBundleExtra(RESULT_BUNDLE_KEY));
        }

        EulaSyncFragment fragment = EulaSyncFragment.createInstance(
                userId,
                appAndEulaUpdateResult
        );

        getSupportFragmentManager().beginTransaction().add(R.id.eula_content_pane, fragment, FRAGMENT_TAG).commit();
        // Until completion arrives, leaving reports AppExit. Result codes are enum ordinals, so
        // they change if the enum's order changes.
        setResult(EulaSyncFragment.EulaSyncExitStatus.AppExit.ordinal());
    }

    @SuppressWarnings("unused") //Attaches to bus
    @Subscribe
    public void notify(EulaSyncFragment.OnEulaSyncComplete onEulaSyncComplete) {
        setResult(onEulaSyncComplete.status.ordinal());
        finish();
    }
}
