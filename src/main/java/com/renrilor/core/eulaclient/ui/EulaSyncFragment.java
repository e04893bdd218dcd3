package com.renrilor.core.eulaclient.ui;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilor.android.appservices.R;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.core.eulaclient.EulaClientReceiver;

/**
 * Fragment to drive the app screen flow for EULA synchronization.
 *
 * After calling {@link #createInstance}, add the returned object to the appropriate activity using
 * any transaction type you like.
 *
 * Use a {@link Receiver} to check the exit status after the fragment has completed.
 */
public class EulaSyncFragment extends Fragment {

	/**
	 * Log tag; it is the fully qualified class name.
	 */
	private static final String TAG = EulaSyncFragment.class.getName();
	
	/**
	 * The action carries no user id or instance id, so every registered Receiver hears the
	 * completion of any EulaSyncFragment in the process.
	 */
	private static final String ACTION_EULA_SYNC_COMPLETE =
			EulaSyncFragment.class.getName() + ".ACTION_EULA_SYNC_COMPLETE";
	
	private static final String EXTRA_EXIT_STATUS = EulaSyncFragment.class.getName() + ".EXTRA_EXIT_STATUS";
	
	/**
	 * Keys are prefixed with the class name so they stay distinct from other entries in the same
	 * argument or saved-state Bundle.
	 */
	private static final String KEY_USER_ID = EulaSyncFragment.class.getName() + ".USER_ID";
	private static final String KEY_SYNC_RESULT = EulaSyncFragment.class.getName() + ".SYNC_RESULT";
	private static final String KEY_ACTION_BAR_TITLE_RES_ID = EulaSyncFragment.class.getName() + ".ACTION_BAR_TITLE_RES_ID";
	private static final String KEY_APP_UPDATE_CHECKED = EulaSyncFragment.class.getName() + ".APP_UPDATE_CHECKED";
	private static final String KEY_EULA_CHECKED = EulaSyncFragment.class.getName() + ".EULA_CHECKED";
	private static final String KEY_NEXT_MESSAGE_INDEX = EulaSyncFragment.class.getName() + ".NEXT_MESSAGE_INDEX";

	public enum EulaSyncExitStatus {

		/**
		 * App and EULA have been successfully synchronized and the user can proceed into the app.
		 */
		ProceedIntoApp,

		/**
		 * The current version of the app needs to be updated and the user has chosen to update the app now.
		 */
		UpdateApp,

		/**
		 * A required app upgrade (blocker) was detected and the user has chosen to exit rather than update the app.
		 */
		RejectRequiredAppUpdate,

		/**
		 * User has rejected the latest EULA and must exit the app.
		 */
		RejectEula;

	}
	
	/**
	 * Static function to create an instance of the EulaSyncFragment.
	 * 
	 * It is recommended that only one EulaSyncFragment instance exists in a activity at a time
	 * because {@link Receiver} will receive notifications for every {@link EulaSyncFragment} in 
	 * the app which can be quite confusing.
	 *
	 * @param userId 		 The userID of the user the receiver will receive information about for this fragment.
	 * @param syncResult     The sync result (can be null).
	 * @param actionBarTitle The action bar title.
	 * @return An EulaSyncFragment instance to add to the hosting activity.
	 */
	public static EulaSyncFragment createInstance(String userId, AppAndEulaUpdateResult syncResult, int actionBarTitle) {
		
		Bundle syncFragmentBundle = new Bundle();
		syncFragmentBundle.putString(KEY_USER_ID, userId);
		
		if(syncResult != null)
			syncFragmentBundle.putBundle(KEY_SYNC_RESULT, syncResult.toBundle()); 
		
		syncFragmentBundle.putInt(KEY_ACTION_BAR_TITLE_RES_ID, actionBarTitle);
		EulaSyncFragment fragment = new EulaSyncFragment();
		fragment.setArguments(syncFragmentBundle);
		return fragment;
		
	}
	
	/**
	 * Progress through the flow. Each of these three is restored in onCreate, so a recreated
	 * fragment resumes at the same step instead of repeating dialogs.
	 */
	private boolean _appUpdateChecked;
	private boolean _eulaChecked;
	private int _nextMessageIndex;
	private AppAndEulaUpdateResult _syncResult;
	private String _userId;
	private int _actionBarTitleResId;
	
	public EulaSyncFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		final Bundle args = getArguments();
		
		// A fresh instance takes the sync result from the arguments. A recreated one takes it from
		// saved state along with the progress flags. Either may leave it null, and onResume then
		// launches the check.
		if(savedInstanceState == null) {
			if(args.containsKey(KEY_SYNC_RESULT))
				_syncResult = AppAndEulaUpdateResult.fromBundle(getArguments().getBundle(KEY_SYNC_RESULT));
		} else {
			if(savedInstanceState.containsKey(KEY_SYNC_RESULT))
				_syncResult = AppAndEulaUpdateResult.fromBundle(savedInstanceState.getBundle(KEY_SYNC_RESULT));
			_appUpdateChecked = savedInstanceState.getBoolean(KEY_APP_UPDATE_CHECKED);
			_eulaChecked = savedInstanceState.getBoolean(KEY_EULA_CHECKED);
			_nextMessageIndex = savedInstanceState.getInt(KEY_NEXT_MESSAGE_INDEX);
		} 
		
		// The user id and title are always read from the arguments, never from saved state.
		_userId = args.getString(KEY_USER_ID);
		
		_actionBarTitleResId = getArguments().getInt(KEY_ACTION_BAR_TITLE_RES_ID);
		
	}

	/**
	 * The result is written only when known. onCreate tests containsKey, so a null result survives
	 * recreation as null.
	 */
	public void onSaveInstanceState(Bundle state) {
		if (_syncResult != null) state.putBundle(KEY_SYNC_RESULT, _syncResult.toBundle());
		state.putBoolean(KEY_APP_UPDATE_CHECKED, _appUpdateChecked);
		state.putBoolean(KEY_EULA_CHECKED, _eulaChecked);
		state.putInt(KEY_NEXT_MESSAGE_INDEX, _nextMessageIndex);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		AppLog.v(TAG, "onCreateView");	
		View res = inflater.inflate(R.layout.com_d2l_eulaclient_fragment_eula_sync, container, false);
		// Runs only on a first creation with a result already supplied. After recreation the flow
		// is not re-entered here, and the next step comes from a dialog receiver.
		if (savedInstanceState == null && _syncResult != null) processSyncResult();	
		
		getActivity().getActionBar().setTitle(_actionBarTitleResId);
		getActivity().getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		getActivity().invalidateOptionsMenu();
		
		return res;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The sync receiver is registered before the check is launched, so the completion
		// broadcast cannot arrive unheard.
		if (_syncResult == null) {
			// if we've not yet received the sync result then launch the sync check
			_eulaSyncReceiver.register(getActivity());
			EulaClientManager.getEulaClient().launchAppAndEulaUpdatesCheck(_userId);
		}
		_appUpdateDialogReceiver.register(getActivity());
		_displayEulaDialogReceiver.register(getActivity());
		_displayMessageDialogReceiver.register(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Safe even when the sync receiver was never registered or was already removed at 272.
		// LocalBroadcastManager ignores unknown receivers.
		_eulaSyncReceiver.deregister(getActivity());
		_appUpdateDialogReceiver.deregister(getActivity());
		_displayEulaDialogReceiver.deregister(getActivity());
		_displayMessageDialogReceiver.deregister(getActivity());
	}

	/**
	 * The order is fixed: app update, then EULA, then messages, then proceed. Each dialog's close
	 * handler calls back in here. Every call shows at most one dialog or reports completion.
	 */
	private void processSyncResult() {
		if(checkShowAppUpdateDialog()) return;
		if(checkShowEulaDialog()) return;
		if(checkShowAppMessage()) return;
		reportSyncComplete(EulaSyncExitStatus.ProceedIntoApp);
	}

	/**
	 * Show the app update dialog if an app upgrade is necessary.
	 *
	 * @return true if the app update dialog was shown
	 */
	private boolean checkShowAppUpdateDialog() {
		if(_appUpdateChecked) return false;
		// The flag is set before the status test, so a None status is also recorded as done and is
		// skipped on re-entry.
		_appUpdateChecked = true;
		if (_syncResult.appUpgradeStatus != AppAndEulaUpdateResult.AppUpgradeStatus.None) {
			final AppUpdateDialogFragment dialog = AppUpdateDialogFragment.createInstance(_syncResult.appUpgradeStatus);
			dialog.show(getActivity().getSupportFragmentManager(), AppUpdateDialogFragment.FRAGMENT_TAG);
			return true;
		}
		return false;
	}

	/**
	 * Show the EULA dialog if the user has not explicitly accepted the most recent EULA.
	 *
	 * @return true if the EULA dialog was shown
	 */
	private boolean checkShowEulaDialog() {
		if(_eulaChecked) return false;
		_eulaChecked = true;
		// Any state other than AcceptedExplicitly shows the dialog.
		if (_syncResult.eulaAcceptanceState != AppAndEulaUpdateResult.EulaAcceptanceState.AcceptedExplicitly) {
			final DisplayEulaDialogFragment dialog = DisplayEulaDialogFragment.createInstance(_userId);
			dialog.show(getActivity().getSupportFragmentManager(), DisplayEulaDialogFragment.FRAGMENT_TAG);
			return true;
		}
		return false;
	}

	/**
	 * Show the next message if there are messages remaining to process.
	 *
	 * @return true if a message dialog was shown
	 */
	private boolean checkShowAppMessage() {
		// Messages are shown one per call. With 3 messages, calls show indexes 0, 1 and 2, and the
		// fourth call returns false. An empty list falls straight through.
		if (_nextMessageIndex < _syncResult.appMessages.size()) {
			final DisplayMessageDialogFragment dialog =
					DisplayMessageDialogFragment.createInstance(_syncResult.appMessages.get(_nextMessageIndex));
			dialog.show(getActivity().getSupportFragmentManager(), DisplayMessageDialogFragment.FRAGMENT_TAG);
			_nextMessageIndex++;
			return true;
		}
		return false;
	}

	private void launchAppUpgradeUrl() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(_syncResult.appUpgradeUrl));
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException ex) {
			// no activity can open the upgrade URL; ignore
		}
	}

	/**
	 * Subclasses implement onEulaSyncComplete. Register it with the same Context that is later
	 * used to deregister it.
	 */
	public abstract static class Receiver extends BroadcastReceiver {

		public final void register(Context context) {
			LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_EULA_SYNC_COMPLETE));
		}

		public final void deregister(Context context) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		}
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (ACTION_EULA_SYNC_COMPLETE.equals(intent.getAction())) {
				// The extra holds an enum name() written by reportSyncComplete, so valueOf maps it
				// back.
				onEulaSyncComplete(EulaSyncExitStatus.valueOf(intent.getStringExtra(EXTRA_EXIT_STATUS)));
			}	
		}
		/**
		 * Fired when the EULA synchronization flow for the selected user has completed and an exit status is known.
		 *
		 * @param exitStatus The exit status for the EULA synchronization flow.
		 */
		protected abstract void onEulaSyncComplete(EulaSyncExitStatus exitStatus);
	}
	
	private final EulaClientReceiver _eulaSyncReceiver = new EulaClientReceiver() {
	
		@Override
		protected void onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult syncResult, String userId) {
			// Results for other users are ignored, and the receiver stays registered for this
			// user's result.
			if (!userId.equals(_userId)) return;
			// stop listening
			deregister(getActivity());
			_syncResult = syncResult;
			processSyncResult();
			
		}
	};
	
	private final AppUpdateDialogFragment.Receiver _appUpdateDialogReceiver = new AppUpdateDialogFragment.Receiver() {

		@Override
		protected void onDialogClosed(AppUpdateDialogFragment.AppUpdateAction action) {
			switch (action) {
				case UpdateNow:
					// Completion is broadcast before the upgrade URL is opened.
					reportSyncComplete(EulaSyncExitStatus.UpdateApp);
					launchAppUpgradeUrl();
					break;
				case UpdateLater:
					// _appUpdateChecked is already true, so this continues with the EULA step.
					processSyncResult();
					break;
				case Exit:
					reportSyncComplete(EulaSyncExitStatus.RejectRequiredAppUpdate);
					break;
			}
		}
	};


	private final DisplayEulaDialogFragment.Receiver _displayEulaDialogReceiver = new DisplayEulaDialogFragment.Receiver() {

		@Override
		protected void onDialogClosed(boolean userAccepted) {
			// check for app messages after closing the EULA dialog
			if(userAccepted)
				processSyncResult();
			else
				reportSyncComplete(EulaSyncExitStatus.RejectEula);
		}
	};
	private final DisplayMessageDialogFragment.Receiver _displayMessageDialogReceiver = new DisplayMessageDialogFragment.Receiver() {

		@Override
		protected void onDialogClosed() {
			// Closing and "remind later" both advance, because the index was already incremented
			// when the message was shown.
			processSyncResult();
		}

		@Override
		protected void onRemindLater() {
			processSyncResult();
		}
	};
	
	/**
	 * Sent on the local broadcast bus only, so it never leaves the app process.
	 */
	private void reportSyncComplete(EulaSyncExitStatus exitStatus) {
		final Intent intent = new Intent(ACTION_EULA_SYNC_COMPLETE);
		intent.putExtra(EXTRA_EXIT_STATUS, exitStatus.name());
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

}
