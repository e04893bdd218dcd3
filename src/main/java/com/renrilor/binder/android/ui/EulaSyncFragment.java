/*
 * Runs the app-update and EULA gate for one user and reports the outcome on the injected bus. The
 * update-check result comes from the arguments, from saved state, or from a check launched in
 * onResume whose broadcast is matched by user id. processSyncResult walks three steps in fixed
 * order: the app update dialog, the EULA dialog, then each app message one at a time. Each
 * dialog's receiver calls processSyncResult again, and the checked flags and message index make
 * the walk resume at the next step. The result and progress are saved in instance state, and
 * receivers and the bus are registered only between onResume and onPause.
 */
package com.renrilor.binder.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.ui.dialog.AppUpdateDialogFragment;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.core.eulaclient.EulaClientReceiver;
import com.renrilor.core.eulaclient.ui.DisplayEulaDialogFragment;
import com.renrilor.core.eulaclient.ui.DisplayMessageDialogFragment;

import javax.inject.Inject;

/**
 * When this fragment is added to the activity, it will attempt to sync app/eula updates.
 * If that succeeds and updates are needed, a dialog will be presented to the user.
 */
public class EulaSyncFragment extends Fragment {

	private static final String TAG = EulaSyncFragment.class.getName();
	/**
	 * Keys are prefixed with the class name so they cannot collide with other entries in the same
	 * argument or state Bundle.
	 */
	private static final String KEY_USER_ID = EulaSyncFragment.class.getName() + ".USER_ID";
	private static final String KEY_SYNC_RESULT = EulaSyncFragment.class.getName() + ".SYNC_RESULT";
	private static final String KEY_APP_UPDATE_CHECKED = EulaSyncFragment.class.getName() + ".APP_UPDATE_CHECKED";

	private static final String KEY_EULA_CHECKED = EulaSyncFragment.class.getName() + ".EULA_CHECKED";
	private static final String KEY_NEXT_MESSAGE_INDEX = EulaSyncFragment.class.getName() + ".NEXT_MESSAGE_INDEX";

	public enum EulaSyncExitStatus {

		ProceedIntoApp,
		UpdateApp,
		RejectRequiredAppUpdate,
		RejectEula,
		AppExit

	}

	@Inject
	ThreadAwareBus bus;

	/**
	 * Relies on bus having been injected in onActivityCreated; every exit path of the sequence
	 * ends here.
	 */
	private void reportSyncComplete(EulaSyncExitStatus status) {
		bus.post(new OnEulaSyncComplete(status));
	}

	private String _userId;
	/**
	 * Null until a result arrives from arguments, saved state or the receiver; while null,
	 * onResume launches a check, and the check methods dereference it, so processSyncResult must
	 * only run once it is set.
	 */
	private AppAndEulaUpdateResult _syncResult;
	private boolean _appUpdateChecked;
	private boolean _eulaChecked;
	/**
	 * Position in _syncResult.appMessages of the next message to show; it is advanced as soon as a
	 * message dialog is shown, not when it closes.
	 */
	private int _nextMessageIndex;


	private final EulaClientReceiver _eulaSyncReceiver = new EulaClientReceiver() {

		@Override
		protected void onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult result, String userId) {

			// Check results are broadcast per user, so results for any other user id are dropped
			// here.
			if (!userId.equals(_userId)) {
				// this isn't our user, ignore it
				return;
			}

			// Deregistering at once keeps a later broadcast for the same user from restarting the
			// sequence.
			deregister(getActivity());

			_syncResult = result;
			processSyncResult();
		}
	};

	private final AppUpdateDialogFragment.Receiver _appUpdateDialogReceiver = new AppUpdateDialogFragment.Receiver() {

		@Override
		protected void onDialogClosed(AppUpdateDialogFragment.AppUpdateAction action) {

			switch (action) {

				case UpdateNow:
					// the user wants to go update the app - just exit and launch the update
					reportSyncComplete(EulaSyncExitStatus.UpdateApp);
					// The status is posted before the browser or store is opened, using
					// _syncResult.appUpgradeUrl.
					launchAppUpgradeUrl();
					break;

				case UpdateLater:
					// cool, move on
					processSyncResult();
					break;

				case Exit:
					// if the app is required to be updated the user is declining to launch the update
					reportSyncComplete(EulaSyncExitStatus.RejectRequiredAppUpdate);
					break;

				default:
					break;
			}
		}
	};

	private final DisplayEulaDialogFragment.Receiver _displayEulaDialogReceiver = new DisplayEulaDialogFragment.Receiver() {

		@Override
		protected void onDialogClosed(boolean accepted) {

			// Accepting continues to the app messages because _eulaChecked is already set;
			// declining ends the sequence.
			if (accepted) {
				// eula accepted, move on
				processSyncResult();
			} else {
				// user declined to accept the eula
				reportSyncComplete(EulaSyncExitStatus.RejectEula);
			}
		}
	};

	private final DisplayMessageDialogFragment.Receiver _displayMessageDialogReceiver = new DisplayMessageDialogFragment.Receiver() {

		@Override
		protected void onDialogClosed() {
			// Closing and reminding later both move on: the index was already advanced, so the
			// next message or the final status follows.
			processSyncResult();
		}

		@Override
		protected void onRemindLater() {
			processSyncResult();
		}
	};

	/**
	 * When syncResult is null no result key is stored, and the new fragment runs its own check in
	 * onResume.
	 */
	public static EulaSyncFragment createInstance(String userId, AppAndEulaUpdateResult syncResult) {

		Bundle args = new Bundle();
		args.putString(KEY_USER_ID, userId);
		if (syncResult != null) {
			args.putBundle(KEY_SYNC_RESULT, syncResult.toBundle());
		}

		EulaSyncFragment fragment = new EulaSyncFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Injection happens here, after onCreate and before onResume, so bus is set by the time
		// onResume registers it.
		super.onActivityCreated(savedInstanceState);
		// inject any fields for dependency injection
		((BaseActivity) getActivity()).getObjectGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// A fresh fragment takes the result from its arguments; a recreated one restores the
		// result and all progress from saved state so passed steps are not shown again. The user
		// id always comes from the arguments.
		if (savedInstanceState == null) {
			if (args.containsKey(KEY_SYNC_RESULT)) {
				_syncResult = AppAndEulaUpdateResult.fromBundle(getArguments().getBundle(KEY_SYNC_RESULT));
			}
		} else {
			if (savedInstanceState.containsKey(KEY_SYNC_RESULT)) {
				_syncResult = AppAndEulaUpdateResult.fromBundle(savedInstanceState.getBundle(KEY_SYNC_RESULT));
			}
			_appUpdateChecked = savedInstanceState.getBoolean(KEY_APP_UPDATE_CHECKED);
			_eulaChecked = savedInstanceState.getBoolean(KEY_EULA_CHECKED);
			_nextMessageIndex = savedInstanceState.getInt(KEY_NEXT_MESSAGE_INDEX);
		}

		_userId = args.getString(KEY_USER_ID);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		if (_syncResult != null) {
			outState.putBundle(KEY_SYNC_RESULT, _syncResult.toBundle());
		}

		outState.putBoolean(KEY_APP_UPDATE_CHECKED, _appUpdateChecked);
		outState.putBoolean(KEY_EULA_CHECKED, _eulaChecked);
		outState.putInt(KEY_NEXT_MESSAGE_INDEX, _nextMessageIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.v(TAG, "onCreateView");

		View rootView = inflater.inflate(R.layout.fragment_eula_sync, container, false);

		// After recreation the sequence is not re-entered here; it advances only when a dialog
		// receiver calls processSyncResult.
		if (savedInstanceState == null) {
			// fresh start with a result already known: process it right away
			if (_syncResult != null) {
				processSyncResult();
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// if this is a new sync, go look
		if (_syncResult == null) {
			// The receiver is registered before the check starts so its completion broadcast
			// cannot be missed.
			_eulaSyncReceiver.register(getActivity());
			EulaClientManager.getEulaClient().launchAppAndEulaUpdatesCheck(_userId);
		}

		// All receivers and the bus are registered on every resume and released in onPause, so
		// dialog results are handled only while the fragment is resumed.
		_appUpdateDialogReceiver.register(getActivity());
		_displayEulaDialogReceiver.register(getActivity());
		_displayMessageDialogReceiver.register(getActivity());
		bus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		_eulaSyncReceiver.deregister(getActivity());
		_appUpdateDialogReceiver.deregister(getActivity());
		_displayEulaDialogReceiver.deregister(getActivity());
		_displayMessageDialogReceiver.deregister(getActivity());
		bus.unregister(this);
	}

	/**
	 * Each check returns true when it showed a dialog, which stops this pass until that dialog's
	 * receiver calls back. Example: no upgrade, EULA accepted explicitly, two messages: pass one
	 * shows message 0, pass two shows message 1, pass three finds 2 < 2 false and posts
	 * ProceedIntoApp.
	 */
	private void processSyncResult() {

		if (checkShowAppUpdateDialog()) {
			return;
		}

		if (checkShowEulaDialog()) {
			return;
		}

		if (checkShowAppMessage()) {
			return;
		}

		// everything is good here
		reportSyncComplete(EulaSyncExitStatus.ProceedIntoApp);
	}

	private boolean checkShowAppUpdateDialog() {

		if (_appUpdateChecked) {
			return false;
		}

		// The flag is set before the status test, so this step runs at most once whether or not a
		// dialog appears.
		_appUpdateChecked = true;

		if (_syncResult.appUpgradeStatus != AppAndEulaUpdateResult.AppUpgradeStatus.None) {

			AppUpdateDialogFragment
				.createInstance(_syncResult.appUpgradeStatus)
				.show(getActivity().getSupportFragmentManager(), AppUpdateDialogFragment.FRAGMENT_TAG);

			return true;
		}

		return false;
	}

	private boolean checkShowEulaDialog() {

		if (_eulaChecked) {
			return false;
		}

		_eulaChecked = true;

		// determine eula state
		if (_syncResult.eulaAcceptanceState != AppAndEulaUpdateResult.EulaAcceptanceState.AcceptedExplicitly) {

			// Any acceptance state other than AcceptedExplicitly makes the user see and accept the
			// EULA.
			DisplayEulaDialogFragment
				.createInstance(_userId)
				.show(getActivity().getSupportFragmentManager(), DisplayEulaDialogFragment.FRAGMENT_TAG);

			return true;
		}

		return false;
	}

	private boolean checkShowAppMessage() {

		// Shows at most one message per call; an empty list falls straight through to the final
		// status.
		if (_nextMessageIndex < _syncResult.appMessages.size()) {

			DisplayMessageDialogFragment
				.createInstance(_syncResult.appMessages.get(_nextMessageIndex))
				.show(getActivity().getSupportFragmentManager(), DisplayMessageDialogFragment.FRAGMENT_TAG);

			_nextMessageIndex++;

			return true;
		}

		return false;
	}


	private void launchAppUpgradeUrl() {

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(_syncResult.appUpgradeUrl));
		try {
			// If no app can handle the URL, nothing else happens; the UpdateApp status was already
			// posted.
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			// no app can handle the upgrade URL - ignore
		}
	}

	/**
	 * Bus event carrying the exit status; subscribers read the public status field.
	 */
	public static class OnEulaSyncComplete {
		public OnEulaSyncComplete(EulaSyncExitStatus status) {
			this.status = status;
		}
		public EulaSyncExitStatus status;
	}
}
