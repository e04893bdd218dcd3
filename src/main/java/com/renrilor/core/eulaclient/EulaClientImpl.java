package com.renrilor.core.eulaclient;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renrilor.android.common.log.AppLog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The eulaClient handles storage and synchronization of all EULA related data.
 * 
 *  This eulaClient also monitors the upgrade status of an application for the given
 *  user id and the state of the EULA. To retrieve a result, the UI caller can simply
 *  attach a broadcast receiver.
 *  
 * See {@link AppAndEulaUpdateResult} for fields which are returned.
 * 
 * Sync calls to the service run on a single background thread; state access is
 * synchronized on this object. Events arriving during a sync are queued and
 * relayed once it completes.
 */
class EulaClientImpl implements EulaClient {
	
	private static final String TAG = EulaClientImpl.class.getName();
			
	// The service used to synchronize state with the server
	final private EulaService _eulaService;

	// Each individual unpack sync call is performed on this background thread
	private static final ExecutorService _executor = Executors.newSingleThreadExecutor();

	// The currently running synchronization task.  When completed,
	// it's broadcasted on onSyncComplete() and the task made null.
	private SyncClientStateFutureTask _syncTask;
	
	// Used to create the saved client state and to get the
	// LocalBroadcastManager in order to broadcast the result.
	private final Context _appContext;

	
	// The locally saved client state.
	private final EulaClientState _savedState;
	
	/**
	 * Stores the text of the Eula that is being managed by this client.
	 */
	private final String _eulaText;
	private final String _eulaEffectiveDate;


	public EulaClientImpl(Context context, EulaService eulaService, String appId, String appVersion, String platform, String deviceId, String eulaText, String eulaEffectiveDate) {
		// The application context is kept rather than the one passed in, so an Activity is not
		// held for the lifetime of the client.
		_appContext = context.getApplicationContext();
		_eulaService = eulaService;
		_eulaText = eulaText;
		_eulaEffectiveDate = eulaEffectiveDate;
		_savedState = new EulaClientState(_appContext, appId, appVersion, platform, deviceId);
	}
	
	/**
	 * Launches a new sync state operation in the background. Upon completion, it will
	 * broadcast the {@link EulaClient#ACTION_APP_EULA_CHECK_COMPLETE} intent into the app's context.
	 */
	@Override
	public synchronized void launchAppAndEulaUpdatesCheck(String userId) {
		// Check if we are currently in the middle of a synchronization phase
		if (_syncTask != null) {
			// A check is running, so the id is only queued. onSyncComplete consults the queue
			// through dequeue once that check ends.
			_savedState.setQueuedUserId(userId);
		} else {
			// Stored before launching so the broadcast at completion reports this user.
			_savedState.setUserID(userId);
			launchSyncTask(userId, false);
		}
	}

	@Override
	public synchronized AppAndEulaUpdateResult getCurrentResult(String userId) {
		return _savedState.getCachedResult(userId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void delayOptionalAppUpdate() {
		_savedState.notifyOptionalAppUpdateShown();
	}

	@Override
	public String getEula() {
		return _eulaText;
	}
	
	@Override
	public String getEulaEffectiveDate() {
		return _eulaEffectiveDate;
	}

	@Override
	public void acceptEula(String userId) {
		reportEulaAcceptance(userId, true);
	}

	@Override
	public synchronized void messageDismiss(long messageId) {
		_savedState.setMessageDismissed(messageId);
	}

	@Override
	public synchronized void messageRemindLater(long messageId) {
		_savedState.setMessageRemindLater(messageId);
	}

	@Override
	public void rejectEula(String userId) {
		reportEulaAcceptance(userId, false);
	}
	
	private void launchSyncTask(String userId, boolean fromEulaChange) {
		
		// Callers hold this object's lock. Setting _syncTask before submitting means any later
		// call sees a check in progress and queues instead of starting a second one.
		_syncTask = new SyncClientStateFutureTask(userId, fromEulaChange);		
		// The executor is static and single-threaded, so checks from every instance run one at a
		// time in submission order.
		_executor.execute(_syncTask);
	}
	
	// Sync data with the server
	private AppAndEulaUpdateResponseDTO syncClientStateCall(String userId, boolean fromEulaChange) throws IOException, EulaClientException {
		// The lock covers only reading saved state. The service call below runs unlocked so other
		// methods are not blocked during network I/O.
		EulaService.AcceptanceEvent event;
		
		// Synchronize on this while unpacking state information
		synchronized (this) {
			// Retrieve the state from this object and pack it into acceptance event
			if(!_savedState.isSynchronized()) {
				event = new EulaService.AcceptanceEvent();
				event.eulaState = _savedState.getUnsyncedEvent();
				// If this was from an eula change event, then don't send the sequence number.
				if (!fromEulaChange) {
					// A sync triggered by a EULA change, including a queued follow-up, never sends
					// the sequence number.
					event.sequenceNumber = _savedState.getSequenceNumber();
				}
			} else {
				// A null event means there is nothing to report; the call still fetches the
				// current state.
				event = null; // no change in state
			}
		}
		
		return _eulaService.syncClientStateCall(userId, event);
	}
	
	// Broadcasts the result and launches another sync if a queued event requires it.
	private synchronized AppAndEulaUpdateResult onSyncComplete(AppAndEulaUpdateResult result) {
		// notify anyone listening to us
		broadcastResult(result);
			
		// the current synchronization is done
		_syncTask = null;

		// If the queued state requires it, sync again.
		if (_savedState.dequeue()) {
			AppLog.v(TAG, "dequeue DOES require another sync");
			// Follow-up syncs always run as EULA-change syncs, so they omit the sequence number.
			launchSyncTask(_savedState.getUserId(), true);
		} else {
			AppLog.v(TAG, "dequeue does NOT require another sync");
		}
		
		return result;
	}
	
	// This is just the doer. It will handle setting syncTask to null and broadcasting
	// results, etc.
	private AppAndEulaUpdateResult doSyncClientState(String userId, boolean fromEulaChange) {
		AppAndEulaUpdateResponseDTO dto;
		try {
			dto = syncClientStateCall(userId, fromEulaChange);
			// Storing the response and clearing _syncTask happen under one lock, so no event can
			// be queued between them and then missed by dequeue.
			synchronized (this) {
				_savedState.setSyncResponse(dto);
				return onSyncComplete(getCurrentResult(userId));
			}
		} catch (Exception e) {
			// Any failure, runtime exceptions included, still goes through onSyncComplete. This
			// clears _syncTask, broadcasts the saved result and runs queued work, so the client
			// never stays stuck in a running state.
			synchronized (this) {
				AppLog.e(TAG, "Broadcasting default/saved result due to error: " + e.getLocalizedMessage());
				return onSyncComplete(getCurrentResult(userId));
			}
		}
	}
	
	/**
	 * Only called from onSyncComplete, with this object's lock held.
	 */
	private void broadcastResult(AppAndEulaUpdateResult result) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(_appContext);
		Intent broadcastIntent = new Intent(ACTION_APP_EULA_CHECK_COMPLETE);
		broadcastIntent.putExtra(APP_AND_EULA_UPDATE_RESULT_KEY, result.toBundle());
		broadcastIntent.putExtra(USER_ID_KEY, _savedState.getUserId());
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	
	// Assume that the state has only changed for the given userId (please only access/store state
	// with the given userId).
	private synchronized void reportEulaAcceptance(String userId, boolean accept) {
		
		// true maps to AcceptedExplicitly and false to Rejected.
		AppAndEulaUpdateResult.EulaAcceptanceState acceptanceState = accept
				? AppAndEulaUpdateResult.EulaAcceptanceState.AcceptedExplicitly : AppAndEulaUpdateResult.EulaAcceptanceState.Rejected;
		
		// If we're in the middle of a sync operation, queue the event
		// to be relayed after it completes
		if (_syncTask != null) {
			// Relayed only after the running check completes, through dequeue in onSyncComplete.
			_savedState.setQueuedEvent(userId, acceptanceState);
		} else {
			_savedState.setUserID(userId);
			_savedState.setUnsyncedEvent(acceptanceState);
			// No sync starts when the saved state is already synchronized after recording the
			// event.
			if (!_savedState.isSynchronized()) {
				launchSyncTask(userId, true);
			}
		}

	}

	
	
	
	/**
	 * Internal FutureTask class that simply runs the relay to server (syncClientState) operation.    
	 */
	private class SyncClientStateFutureTask extends FutureTask<AppAndEulaUpdateResult> {
		
		public SyncClientStateFutureTask(final String userId, final boolean fromEulaChange) {
			
			super(new Callable<AppAndEulaUpdateResult>() {

				@Override
				public AppAndEulaUpdateResult call() throws Exception {
					// doSyncClientState catches every exception, so this future always completes
					// normally.
					return doSyncClientState(userId, fromEulaChange);
				}
				
			});
			
		}
		
	}
	

	
}
