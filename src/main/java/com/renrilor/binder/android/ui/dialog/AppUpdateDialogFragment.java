/*
 * Shows a non-cancelable app-update prompt whose title, message and buttons depend on an upgrade
 * status, and reports the user's choice as a local broadcast. createInstance stores the status
 * name in the arguments, onCreate turns it back into the enum, and onCreateDialog picks resources
 * from the two static maps. Each button calls closeDialog, which broadcasts ACTION_DIALOG_CLOSED
 * with the chosen action's name before dismissing. The nested Receiver decodes that broadcast, so
 * a screen gets the answer only while a Receiver is registered with the LocalBroadcastManager.
 */
package com.renrilor.binder.android.ui.dialog;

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

import com.renrilor.binder.android.R;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult;
import com.renrilor.core.eulaclient.EulaClientManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the AppUpdateDialogFragment. All you have to do is call createInstance with the correct AppUpgradeStatus
 * to create the correct type of dialog. Then implement an instance of AppUpdateDialogFragment.Receiver to get the response
 * the user gave to the dialog. Your Receiver's register and deregister methods should be called in your Activity's onResume
 * and onPause methods respectively.
 *
 */

public class AppUpdateDialogFragment extends DialogFragment
{
	/**
	 * These are public so that receivers and callers can match the broadcast action, read its
	 * extra and find the fragment by tag.
	 */
	public static final String ACTION_DIALOG_CLOSED = AppUpdateDialogFragment.class.getName() + ".ACTION_DIALOG_CLOSED";
	public static final String EXTRA_APP_UPDATE_ACTION = AppUpdateDialogFragment.class.getName() + ".EXTRA_APP_UPDATE_ACTION";
	public static final String FRAGMENT_TAG = AppUpdateDialogFragment.class.getName();

	private static final Map<AppAndEulaUpdateResult.AppUpgradeStatus, Integer> _titleResourceMap;
	private static final Map<AppAndEulaUpdateResult.AppUpgradeStatus, Integer> _messageResourceMap;

	private static final String ARG_UPGRADE_STATUS = AppUpdateDialogFragment.class.getName() + ".ARG_UPGRADE_STATUS";

	public enum AppUpdateAction
	{
		UpdateNow,
		UpdateLater,
		Exit
	}

	/**
	 * Both maps cover the three statuses the dialog handles, pairing each with a title or message
	 * string resource.
	 */
	static
	{
		_titleResourceMap = new HashMap<>();
		_titleResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Optional, com.renrilor.binder.android.R.string.com_d2l_eulaclient_optional_update_title);
		_titleResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Required, com.renrilor.binder.android.R.string.com_d2l_eulaclient_required_update_title);
		_titleResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Disabled, com.renrilor.binder.android.R.string.com_d2l_eulaclient_disabled_title);

		_messageResourceMap = new HashMap<>();
		_messageResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Optional, com.renrilor.binder.android.R.string.com_d2l_eulaclient_optional_update_message);
		_messageResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Required, com.renrilor.binder.android.R.string.com_d2l_eulaclient_required_update_message);
		_messageResourceMap.put(AppAndEulaUpdateResult.AppUpgradeStatus.Disabled, R.string.com_d2l_eulaclient_disabled_message);
	}

	private AppAndEulaUpdateResult.AppUpgradeStatus _status;

	public static AppUpdateDialogFragment createInstance(AppAndEulaUpdateResult.AppUpgradeStatus status)
	{
		Bundle args = new Bundle();
		// The enum is stored by name, so onCreate can rebuild it with valueOf after the fragment
		// is recreated.
		args.putString(ARG_UPGRADE_STATUS, status.name());

		AppUpdateDialogFragment instance = new AppUpdateDialogFragment();
		instance.setArguments(args);
		return instance;
	}

	public AppUpdateDialogFragment()
	{
		// Together with setCancelable(false) on the builder, this stops back presses and outside
		// touches from closing the dialog, which leaves closing to the buttons.
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		_status = AppAndEulaUpdateResult.AppUpgradeStatus.valueOf(args.getString(ARG_UPGRADE_STATUS));
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(_titleResourceMap.get(_status)).setMessage(_messageResourceMap.get(_status)).setCancelable(false);

		// The buttons depend on the status. Optional gives Update now and Update later, Required
		// gives Update now and Exit, and Disabled gives only Exit.
		if (_status != AppAndEulaUpdateResult.AppUpgradeStatus.Disabled)
		{
			builder.setPositiveButton(com.renrilor.binder.android.R.string.com_d2l_eulaclient_button_update_now, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					closeDialog(AppUpdateAction.UpdateNow);
				}
			});
		}

		if (_status == AppAndEulaUpdateResult.AppUpgradeStatus.Optional)
		{
			builder.setNegativeButton(R.string.com_d2l_eulaclient_button_update_later, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Signal that the optional app update was delayed.
					EulaClientManager.getEulaClient().delayOptionalAppUpdate();

					closeDialog(AppUpdateAction.UpdateLater);
				}
			});
		}
		else
		{
			builder.setNegativeButton(R.string.com_d2l_eulaclient_button_exit, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					closeDialog(AppUpdateAction.Exit);
				}
			});
		}

		return builder.create();
	}
	
	private void reportDialogClosed(AppUpdateAction action)
	{
		Intent intent = new Intent(ACTION_DIALOG_CLOSED);
		intent.putExtra(EXTRA_APP_UPDATE_ACTION, action.name());
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	/**
	 * The broadcast is sent first because reportDialogClosed needs getActivity() to reach the
	 * LocalBroadcastManager.
	 */
	private void closeDialog(AppUpdateAction action)
	{
		reportDialogClosed(action);
		dismiss();
	}

	/**
	 * Subclasses only implement onDialogClosed. The other methods are final, so the filter and the
	 * decoding stay matched to what closeDialog sends.
	 */
	public static abstract class Receiver extends BroadcastReceiver
	{
		protected abstract void onDialogClosed(AppUpdateAction action);

		public final void register(Context context)
		{
			LocalBroadcastManager
					.getInstance(context)
					.registerReceiver(this, new IntentFilter(AppUpdateDialogFragment.ACTION_DIALOG_CLOSED));
		}

		public final void deregister(Context context)
		{
			LocalBroadcastManager
					.getInstance(context)
					.unregisterReceiver(this);
		}

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// The action check skips any other intent delivered to this receiver. The extra is
			// turned back into the enum through the name that closeDialog wrote.
			if (ACTION_DIALOG_CLOSED.equals(intent.getAction()))
			{
				AppUpdateAction action = AppUpdateAction.valueOf(intent.getStringExtra(EXTRA_APP_UPDATE_ACTION));

				onDialogClosed(action);
			}
		}
	}
}
