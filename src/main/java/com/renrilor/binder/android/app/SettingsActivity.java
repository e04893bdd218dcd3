package com.renrilor.binder.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.event.OnAboutClick;
import com.renrilor.binder.android.event.OnEmbeddedWebClick;
import com.renrilor.binder.android.event.OnHyperlinkClick;
import com.renrilor.binder.android.rest.data.Quota;
import com.renrilor.binder.android.ui.SettingsAboutFragment;
import com.renrilor.binder.android.ui.SettingsFragment;
import com.renrilor.binder.android.ui.SettingsWebFragment;
import com.squareup.otto.Subscribe;

/**
 * Settings: the quota, reset help, about and sign-out. Hosts SettingsFragment, and on top of it
 * SettingsAboutFragment and SettingsWebFragment, each on the back stack.
 */
public class SettingsActivity extends AuthenticatedActivity {

    /** Result extra: true when the user switched to offline mode, so the caller rebuilds itself. */
    public static final String EXTRA_OFFLINE_SWITCH = "SettingsActivity.OfflineSwitch";

    /** Posted by SettingsFragment once offline mode is enabled. */
    public static class OnOfflineSwitch {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // After recreation the FragmentManager has restored the fragments already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_settings, SettingsFragment.newInstance())
                    .commit();
        }
    }

    /** The quota as the last fetch left it; null before the first one. */
    public Quota getCachedQuota() {
        return mQuotaManager.getCachedQuota();
    }

    @Subscribe
    public void onAboutClick(OnAboutClick event) {
        show(SettingsAboutFragment.newInstance());
    }

    @Subscribe
    public void onEmbeddedWebClick(OnEmbeddedWebClick event) {
        show(SettingsWebFragment.newInstance(event.getHomeString(), event.getUrl(), event.getHtml()));
    }

    @Subscribe
    public void onHyperlinkClick(OnHyperlinkClick event) {
        show(SettingsWebFragment.newInstance(getString(R.string.settings_about), event.getUrlString(), null));
    }

    @Subscribe
    public void onOfflineSwitch(OnOfflineSwitch event) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OFFLINE_SWITCH, true));
        finish();
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_settings, fragment)
                .addToBackStack(null)
                .commit();
    }
}
