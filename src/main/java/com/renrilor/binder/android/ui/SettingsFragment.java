/*
 * Builds the main settings screen: the signed-in user's description, rows shown or hidden by
 * offline mode, and a cloud-storage usage line. `onCreate` injects the user state, onboarding
 * helper and offline manager. `onCreateView` reads them along with the host SettingsActivity's
 * cached quota, and also wires a confirmation dialog for switching to offline mode. Sign out,
 * reset help and about clicks either show dialogs or post events on `mBus`. The view and posted
 * events rely on that injection having run first.
 */
package com.renrilor.binder.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renrilor.android.authprovider.edudentity.types.UserInfo;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.SettingsActivity;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.event.OnAboutClick;
import com.renrilor.binder.android.event.OnViewSettings;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;
import com.renrilor.binder.android.rest.data.Quota;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.phrase.Phrase;

import java.text.DecimalFormat;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Settings Fragment
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Creates the fragment with an empty arguments bundle, since no arguments are read.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left package-private so the injectors in this package can assign these fields directly.
     */
    @InjectView(R.id.cloud_description) TextView mCloudTextView;
    @InjectView(R.id.sign_out_description) TextView mSignOutTextView;
    @InjectView(R.id.settings_offline) View settingsOffline;

    @Inject UserInfoState mUserInfoState;
    @Inject OnboardingSaveUtil mOnboardingSaveUtil;
    @Inject OfflineModeManager offlineManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection happens here so the three `@Inject` fields are set before `onCreateView` reads
        // them.
        BinderApplication.get(getActivity()).getObjectGraph().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(getResources().getString(R.string.settings));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.inject(this, view);

        // `getUserInfo` may return null, and in that case the sign-out description keeps the
        // layout's text.
        UserInfo userInfo = mUserInfoState.getUserInfo();

        if(userInfo != null) {
            // The string resource's format slot is filled with the user name.
            String description = String.format(getActivity().getResources().getString(R.string.settings_sign_out_description), userInfo.getUserName());

            String fullDescription = description;
            if (!userInfo.getEmail().toLowerCase(Locale.getDefault()).endsWith("@identity.example"))
                fullDescription = description + " (" + userInfo.getEmail() + ")";

            mSignOutTextView.setText(fullDescription);
        }

        if (offlineManager.isOffline()) {
            // When offline, the sign-out, offline-switch and cloud rows are hidden together with
            // their separators, so no empty dividers remain.
            for (int id : new int[] {
                    R.id.settings_sign_out, R.id.settings_sign_out_separator, R.id
                    .settings_offline,
                    R.id.settings_offline_separator, R.id.settings_cloud, R.id
                    .settings_cloud_separator
            }) {
                view.findViewById(id).setVisibility(View.GONE);
            }
        } else {
            // When online, only the offline-switch row and its separator are hidden here.
            for (int id : new int[] {R.id.settings_offline, R.id.settings_offline_separator}) {
                view.findViewById(id).setVisibility(View.GONE);
            }

            settingsOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // `setCancelable(false)` prevents dismissing the dialog by back press or an
                    // outside tap. Whichever button is pressed, a `SWITCH_TO_OFFLINE` analytics
                    // event is logged with state "offline" or "cancel".
                    new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog)
                            .setCancelable(false)
                            .setMessage(R.string.settings_switch_to_offline_dialog)
                            .setPositiveButton(R.string.switch_to_offline, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle data = new Bundle();
                                    data.putString("state", "offline");
                                    FirebaseAnalytics.getInstance(getContext())
                                            .logEvent("SWITCH_TO_OFFLINE", data);
                                    // Offline mode is enabled before `OnOfflineSwitch` is posted,
                                    // so subscribers already see the new mode when they react.
                                    offlineManager.enableOffline();
                                    mBus.post(new SettingsActivity.OnOfflineSwitch());
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle data = new Bundle();
                                    data.putString("state", "cancel");
                                    FirebaseAnalytics.getInstance(getContext())
                                            .logEvent("SWITCH_TO_OFFLINE", data);
                                }
                            })
                            .create()
                            .show();
                }
            });
        }

        // The fragment must be hosted by SettingsActivity or this cast fails. A null cached quota
        // is shown as 0 used of 0.
        Quota quota = ((SettingsActivity) getActivity()).getCachedQuota();
        long used = (quota != null) ? quota.getUsedBytes() : 0;
        long capacity = (quota != null) ? quota.getQuotaBytes() : 0;
        String strQuotaUsed = StringUtils.getHumanReadableByteCount(used);
        String strQuotaCapacity = StringUtils.getHumanReadableByteCount(capacity);
        // Guards against a zero capacity before dividing. For example, 512 MB used of 2048 MB
        // gives 25.0, and the "0.0" pattern renders it as "25.0%". For 1 of 3 bytes, 33.333
        // becomes "33.3%".
        float percentUsed = (capacity > 0) ? ((float) used / capacity) * 100 : 0;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String strPercentUsed = decimalFormat.format(percentUsed) + "%";

        // `Phrase` fills the named placeholders {used}, {capacity} and {percentage}. These keys
        // must match the placeholders in the `settings_cloud_description` resource.
        mCloudTextView.setText(Phrase.from(getActivity(), R.string.settings_cloud_description)
                .put("used", strQuotaUsed)
                .put("capacity", strQuotaCapacity)
                .put("percentage", strPercentUsed)
                .format());

        mBus.post(new OnViewSettings());
        return view;
    }

    @OnClick(R.id.settings_sign_out)
    public void onSignOutClick() {
        // The positive button posts `RequestLogout` and then closes the host activity. The
        // negative button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog)
                .setMessage(R.string.settings_sign_out_dialog)
                .setPositiveButton(R.string.settings_sign_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBus.post(new RequestLogout());
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @OnClick(R.id.settings_reset_help)
    public void onResetHelpClick() {
        new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog)
                .setMessage(R.string.settings_reset_help_dialog)
                .setPositiveButton(R.string.settings_reset_help_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms, resetting onboarding through the
                        // injected helper.
                        mOnboardingSaveUtil.resetOnboarding();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @OnClick(R.id.settings_about)
    public void onAboutClick() {
        // Only posts `OnAboutClick`; a subscriber on `mBus` decides how to show the About screen.
        mBus.post(new OnAboutClick());
    }
}
