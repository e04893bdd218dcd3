/*
 * Shows the About screen of settings: the app version plus four text links, with each click turned
 * into an event on the shared bus `mBus`. `onCreate` injects `offlineManager` from the
 * application's object graph. `onCreateView` then inflates the layout, binds the views, fills
 * their text, hides the service link in offline mode and posts `OnViewAbout`. The click handlers
 * only post events carrying a fixed address or the bundled licenses page, so opening the page is
 * left to whatever subscribes to `mBus`.
 */
package com.renrilor.binder.android.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.event.OnEmbeddedWebClick;
import com.renrilor.binder.android.event.OnHyperlinkClick;
import com.renrilor.binder.android.event.OnViewAbout;
import com.renrilor.binder.android.event.OnViewLicenses;

import javax.inject.Inject;

/**
 * Settings 'About' Fragment
 */
public class SettingsAboutFragment extends BaseFragment {

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static SettingsAboutFragment newInstance() {
        Bundle args = new Bundle();

        SettingsAboutFragment fragment = new SettingsAboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @InjectView(R.id.about_version) protected TextView mVersionTextView;
    @InjectView(R.id.about_terms) protected TextView mTermsTextView;
    @InjectView(R.id.about_open_source) protected TextView mOpenSourceTextView;
    @InjectView(R.id.about_service) protected TextView mServiceTextView;
    @InjectView(R.id.about_private_policy) protected TextView mPrivacyTextView;

    @Inject protected OfflineModeManager offlineManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run in `onCreate` because `onCreateView` reads `offlineManager`, which stays null
        // until this injection.
        BinderApplication.get(getActivity()).getObjectGraph().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(getResources().getString(R.string.settings_about));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);
        // Binding has to precede every use of the `m...TextView` fields below, which are null
        // until this call.
        ButterKnife.inject(this, view);
        try {
            // Flags 0 asks for the basic package info of this app's own package, which is enough
            // to read `versionName`.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String appVersion = packageInfo.versionName;

            String regex = "-";
            // Cuts the version at the first hyphen, so "2.3.1-beta" shows as "2.3.1". A name with
            // no hyphen is kept whole.
            int beginIndex = appVersion.indexOf(regex);
            if (beginIndex != -1)
                appVersion = appVersion.substring(0, beginIndex);

            String version = String.format(getActivity().getResources().getString(R.string.settings_version), appVersion);
            mVersionTextView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The string resources hold HTML markup, which `Html.fromHtml` turns into styled text for
        // the views.
        mTermsTextView.setText(Html.fromHtml(getResources().getString(R.string.settings_terms_html)));
        mOpenSourceTextView.setText(Html.fromHtml(getResources().getString(R.string.settings_attributions_html)));
        mServiceTextView.setText(Html.fromHtml(getResources().getString(R.string.settings_service_html)));
        mPrivacyTextView.setText(Html.fromHtml(getResources().getString(R.string.settings_privacy)));
        // In offline mode the service link is removed from the layout entirely, not just made
        // invisible, so it takes no space.
        if (offlineManager.isOffline()) {
            mServiceTextView.setVisibility(View.GONE);
        }
        mBus.post(new OnViewAbout());
        return view;
    }

    @OnClick(R.id.about_open_source)
    public void onOpenSourceClick() {
        String title = getResources().getString(R.string.settings_attributions);
        // Opens the licenses page from the app's assets in an embedded web view under the
        // attributions title, with null as the third argument. `OnViewLicenses` is posted after it
        // as a separate event.
        mBus.post(new OnEmbeddedWebClick(title, "file:///android_asset/licenses.html", null));
        mBus.post(new OnViewLicenses());
    }

    @OnClick(R.id.about_terms)
    public void onTermsClick() {
        // Posts the terms address for a subscriber to open. The privacy and service handlers below
        // work the same way with their own addresses.
        mBus.post(new OnHyperlinkClick("http://legal.example/terms-of-use/"));
    }

    @OnClick(R.id.about_private_policy)
    public void onPrivacyClick() {
        mBus.post(new OnHyperlinkClick("http://legal.example/privacy-statement/"));
    }

    @OnClick(R.id.about_service)
    public void onServiceClick() {
        mBus.post(new OnHyperlinkClick("https://identity.example/web/legal/serviceAgreement"));
    }
}
