/*
 * Runs an async task tied to a fragment and shows a progress dialog while it runs. The constructor
 * records the fragment and its ancestors in a Bundle through their FragmentManagers, so fragment()
 * can find the current instance later by walking down from the activity. onPreExecute registers a
 * local broadcast receiver for a cancel action built from the fragment tag and shows the dialog;
 * cancelling the dialog sends that broadcast, which calls myCancel. onPostExecute and onCancelled
 * unregister the receiver, and subclasses hook in through myPreExecute, myPostExecute and
 * myCancel.
 */
package com.renrilor.android.common.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.renrilor.android.common.log.AppLog;
import com.slezica.tools.async.ManagedAsyncTask;

import java.util.ArrayList;

public abstract class ManagedFragmentTaskWithSpinner<Params, Progress, Result> extends ManagedAsyncTask<Params, Progress, Result> {

	private static final String TAG = "ManagedFragmentTaskWithSpinner";
	private static final String PROGRESS_DIALOG_TAG = "com.renrilor.android.edudentity.MyTask.progressDialog";
	private static final String FRAGMENT_KEY_BASE = "frag_";
	
	/**
	 * Message and cancel action are kept in the arguments Bundle, which Android restores when it
	 * recreates the fragment.
	 */
	public static class ProgressDialogFragment extends DialogFragment {
		private static final String MESSAGE_ARG = "message";
		private static final String CANCEL_ACTION_ARG = "cancelAction";
		
		public static ProgressDialogFragment newInstance(String message, String cancelAction) {
			Bundle args = new Bundle();
			args.putString(MESSAGE_ARG, message);
			args.putString(CANCEL_ACTION_ARG, cancelAction);
			ProgressDialogFragment frag = new ProgressDialogFragment();
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getArguments().getString(MESSAGE_ARG));
			// A null cancel action means the task is not cancelable, so back presses and outside
			// taps cannot dismiss the dialog.
			if (getArguments().getString(CANCEL_ACTION_ARG) == null) {
				setCancelable(false);
			}
			return dialog;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			AppLog.d(TAG, "ProgressDialogFragment.onCancel(): sending broadcast...");
			// The stored action becomes the Intent action, reaching receivers registered for it,
			// such as the one from onPreExecute.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(getArguments().getString(CANCEL_ACTION_ARG)));
		}
	}
	
	private Bundle _fragmentHierarchyBundle;
	private String _fragmentTag;
	private String _message;
	private BroadcastReceiver _cancelReceiver;
	private boolean _canCancel;
	
	/**
	 * An async task tied to a fragment. The task will show a spinner while running.
	 * @param fragment - a reference to the fragment that will show the spinner.
	 * @param message - the message to show in the spinner. 
	 * @param canCancel - if true, the task may be canceled while the spinner is showing.
	 */
	public ManagedFragmentTaskWithSpinner(Fragment fragment, String message, boolean canCancel) {
		super(fragment.getActivity());
		_fragmentTag = fragment.getTag();
		// Captured at construction so fragment() can resolve the fragment later through the
		// activity rather than through a held reference.
		_fragmentHierarchyBundle = getFragmentHierarchyBundle(fragment);
		_message = message;
		_canCancel = canCancel;
	}
	
	private Bundle getFragmentHierarchyBundle(Fragment fragment) {
		// Collected child first, then stored in reverse so frag_0 is the top-level fragment; a
		// child C inside parent P gives frag_0 for P and frag_1 for C.
		ArrayList<Fragment> reverseHierarchy = new ArrayList<>();
		reverseHierarchy.add(fragment);
		while ((fragment = fragment.getParentFragment()) != null) {
			reverseHierarchy.add(fragment);
		}
		Bundle fragmentHierarchyBundle = new Bundle();
		for (int i = reverseHierarchy.size() - 1; i >= 0; i--) {
			Fragment curFragment = reverseHierarchy.get(i);
			String fragKey = fragmentKey(reverseHierarchy.size() - 1 - i);
			// Each fragment is stored through its own FragmentManager, which fragment() mirrors by
			// reading each level with its parent's child manager.
			curFragment.getFragmentManager().putFragment(fragmentHierarchyBundle, fragKey, curFragment);
		}
		return fragmentHierarchyBundle;
	}
	
	private String fragmentKey(int index) {
		return FRAGMENT_KEY_BASE + index;
	}
	
	private ProgressDialogFragment progressDialog() {
		return (ProgressDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
	}
	
	protected Fragment fragment() {
		try {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return null;
			}
			FragmentManager curFragMgr = activity.getSupportFragmentManager();
			if (curFragMgr == null) {
				return null;
			}
			Fragment retFragment = null;
			int i = 0;
			// Walks keys from frag_0 upward, switching to each found fragment's child manager for
			// the next level; it returns the deepest fragment, or null if any level cannot be
			// found.
			while (_fragmentHierarchyBundle.containsKey(fragmentKey(i))) {
				
				if ((retFragment = curFragMgr.getFragment(_fragmentHierarchyBundle, fragmentKey(i))) == null) {
					return null;
				} else {
					curFragMgr = retFragment.getChildFragmentManager();
				}
				i++;
			}
			return retFragment;
		} catch (IllegalStateException e) {
			// The fragment could not be retrieved from its FragmentManager.
			return null;
		}
	}
	
	private String cancelAction() {
		// The action depends only on the fragment tag, so a null tag yields "null.cancelAction".
		return _fragmentTag + ".cancelAction";
	}
	
	// Don't override this method. Use myCancel and myPostExecute instead.
	@Override
	protected final void onPreExecute() {
		// Created per run and kept in a field so both completion paths can unregister it.
		_cancelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.v(TAG, "_cancelReceiver.onReceive(...) - calling myCancel");
				myCancel();
			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_cancelReceiver, new IntentFilter(cancelAction()));
		// Passing null as the cancel action makes the dialog non-cancelable, so the dialog itself
		// can trigger myCancel only when canCancel was true.
		ProgressDialogFragment.newInstance(_message, _canCancel ? cancelAction() : null).show(getActivity().getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
		
		myPreExecute();
	}
	
	// Override myPostExecute instead.
	@Override
	protected final void onPostExecute(Result result) {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_cancelReceiver);
		
		// The dialog is looked up by tag in the activity's fragment manager, and is skipped when
		// it is not found.
		if (progressDialog() != null) {
			progressDialog().dismiss();
		}
		
		myPostExecute(result);
	}
	
	@Override
	protected void onCancelled() {
		// onPostExecute does not run for a cancelled task, so the receiver is removed here.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_cancelReceiver);
		super.onCancelled();
	}
	
	/**
	 * Hooks do nothing by default; myPreExecute runs after the dialog is requested and
	 * myPostExecute after it is dismissed.
	 */
	protected void myPreExecute() { }
	
	protected void myPostExecute(Result result) { }
	
	public void myCancel() { }
}
