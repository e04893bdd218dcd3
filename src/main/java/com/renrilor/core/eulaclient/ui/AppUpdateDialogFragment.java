package com.renrilor.core.eulaclient.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.renrilor.android.appservices.R;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult;
import com.renrilor.core.eulaclient.EulaClientManager;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = AppUpdateDialogFragment.class.getName();

    public enum AppUpdateAction {
        UpdateNow,
        UpdateLater,
        Exit,
    }

    public static AppUpdateDialogFragment createInstance(AppAndEulaUpdateResult.AppUpgradeStatus status) {
        // Create the fragment arguments
        Bundle args = new Bundle();
        // The status travels as its enum name and is parsed back with valueOf in onCreate, so a
        // null status fails here and renaming a constant breaks dialogs restored from saved
        // arguments.
        args.putString(ARG_UPGRADE_STATUS, status.name());

        // Create the dialog fragment itself
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_UPGRADE_STATUS = AppUpdateDialogFragment.class.getName() + ".ARG_UPGRADE_STATUS";

    /**
     * Only Optional, Required and Disabled have entries. Any other status makes get return null,
     * which throws when unboxed to an int resource id in onCreateDialog.
     */
    private static final Map<AppAndEulaUpdateResult.AppUpgradeStatus, Integer> _titleResourceMap;
    private static final Map<AppAndEulaUpdateResult.AppUpgradeStatus, Integer> _messageResourceMap;

    static {
        // Map each app upgrade status to a description to display in the dialog
        _titleResourceMap = new HashMap<AppAndEulaUpdateResult.AppUpgradeStatus, Integer>();
        _titleResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Optional, R.string.com_d2l_eulaclient_optional_update_title);
        _titleResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Required, R.string.com_d2l_eulaclient_required_update_title);
        _titleResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Disabled, R.string.com_d2l_eulaclient_disabled_title);

        _messageResourceMap = new HashMap<AppAndEulaUpdateResult.AppUpgradeStatus, Integer>();
        _messageResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Optional, R.string.com_d2l_eulaclient_optional_update_message);
        _messageResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Required, R.string.com_d2l_eulaclient_required_update_message);
        _messageResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Disabled, R.string.com_d2l_eulaclient_disabled_message);
    }

    private AppAndEulaUpdateResult.AppUpgradeStatus _status;

    /**
     * The flag is set in the constructor because the system recreates fragments through this
     * no-arg constructor. Only the buttons can close the dialog, so a receiver always gets exactly
     * one action.
     */
    public AppUpdateDialogFragment() {
        // The user must take action to dismiss the dialog, so disable canceling
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract the app upgrade status from our arguments
        _status = AppAndEulaUpdateResult.AppUpgradeStatus.valueOf(getArguments().getString(ARG_UPGRADE_STATUS));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set up the alert based on the app upgrade status
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        // The builder's own non-cancelable flag covers the AlertDialog itself, in addition to the
        // fragment-level flag.
        alertBuilder
            .setTitle(_titleResourceMap.get(_status))
            .setMessage(_messageResourceMap.get(_status))
            .setCancelable(false);

        // If the user can download and install a new app version, show the buttons for that
        if (_status != AppAndEulaUpdateResult.AppUpgradeStatus.Disabled) {
            alertBuilder.setPositiveButton(R.string.com_d2l_eulaclient_button_update_now, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) { closeDialog(AppUpdateAction.UpdateNow); }
            });
        }

        // Only Optional offers Update Later. Required and Disabled fall through to Exit, so
        // Disabled shows Exit alone.
        if (_status == AppAndEulaUpdateResult.AppUpgradeStatus.Optional) {
            // If the user can delay the update, present that option
            alertBuilder.setNegativeButton(R.string.com_d2l_eulaclient_button_update_later, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // The delay is recorded before the broadcast, so a receiver already sees the
                    // postponed state.
                    EulaClientManager.getEulaClient().delayOptionalAppUpdate();
                    closeDialog(AppUpdateAction.UpdateLater);
                }
            });
        }
        else {
            // If the user's only choice is to exit, show that option
            alertBuilder.setNegativeButton(R.string.com_d2l_eulaclient_button_exit, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) { closeDialog(AppUpdateAction.Exit); }
            });
        }

        // Return the app upgrade dialog
        return alertBuilder.create();
    }


    // Dialog "closed" notification mechanism

    public static final String ACTION_DIALOG_CLOSED = AppUpdateDialogFragment.class.getName() + ".ACTION_DIALOG_CLOSED";
    public static final String EXTRA_APP_UPDATE_ACTION = AppUpdateDialogFragment.class.getName() + ".EXTRA_APP_UPDATE_ACTION";

    /**
     * Delivery goes through LocalBroadcastManager, so only receivers in this process hear it. A
     * receiver must be registered before a button is pressed or the choice is never seen.
     */
    public static abstract class Receiver extends BroadcastReceiver {
        // Register and unregister methods
        public final void register(Context context) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_DIALOG_CLOSED));
        }
        public final void deregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        // Override onReceive (and make it non-overridable) to parse out the app update action and route it to onDialogClosed
        @Override public final void onReceive(Context context, Intent intent) {
            if (ACTION_DIALOG_CLOSED.equals(intent.getAction())) {
                // valueOf throws if the extra is absent or unknown. Every sender of this action
                // must set EXTRA_APP_UPDATE_ACTION to an AppUpdateAction name, as
                // reportDialogClosed does.
                onDialogClosed(AppUpdateAction.valueOf(intent.getStringExtra(EXTRA_APP_UPDATE_ACTION)));
            }
        }

        // Abstract method: implement this to handle the user's choice
        protected abstract void onDialogClosed(AppUpdateAction action);
    }

    /**
     * The report goes first because reportDialogClosed needs getActivity(), which is only usable
     * while the fragment is still attached.
     */
    private void closeDialog(AppUpdateAction action) {
        reportDialogClosed(action);
        dismiss();
    }

    private void reportDialogClosed(AppUpdateAction action) {
        Intent intent = new Intent(ACTION_DIALOG_CLOSED);
        intent.putExtra(EXTRA_APP_UPDATE_ACTION, action.name());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
