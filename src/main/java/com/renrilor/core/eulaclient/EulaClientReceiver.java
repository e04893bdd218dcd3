package com.renrilor.core.eulaclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base class for users of the Eula Client to extend in order to receive
 * notifications of application and eula upgrade check completions. 
 * After {@link #register(Context)} is called, the receiver will be un-packed properly
 * and onAppAndEulaUpdateCheckComplete will be called on the main thread (see {@link LocalBroadcastManager#sendBroadcast(Intent)}
 * for more information).
 */
public abstract class EulaClientReceiver extends BroadcastReceiver {

	/**
	 * Automatically registers itself to receive updates when the update
	 * check is complete.
	 */
	public final void register(Context context) {
		// Only broadcasts sent through LocalBroadcastManager within this process arrive. Pair
		// every register with deregister, or the manager keeps a reference to this receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(EulaClient.ACTION_APP_EULA_CHECK_COMPLETE));
	}
	
	/**
	 * Deregister for receiving updates for the update check complete.
	 */
	public final void deregister(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}
	
	/**
	 * Unpacks the {@link AppAndEulaUpdateResult} and sends it into
	 * {@link #onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult, String)}.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Guards against other actions if this receiver is also registered with another filter.
		if (EulaClient.ACTION_APP_EULA_CHECK_COMPLETE.equals(intent.getAction())) {
			// fromBundle throws IllegalArgumentException when either state is missing or unknown;
			// the callback is then skipped and the exception leaves onReceive. userId is null when
			// the extra is absent.
			onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult.fromBundle(intent.getBundleExtra(EulaClient.APP_AND_EULA_UPDATE_RESULT_KEY)),intent.getStringExtra(EulaClient.USER_ID_KEY));
		}
	}
	
	/**
	 * The results of an update check complete.
	 * @param result - the result, never null
	 * @param userId - the userId that was used to call into launchAppAndEulaUpdatesCheck
	 */
	protected abstract void onAppAndEulaUpdateCheckComplete(final AppAndEulaUpdateResult result, final String userId);
}
