package com.renrilor.core.eulaclient;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The EULA client's saved state: the current user, a user check and an EULA event queued while a
 * sync runs, and per user the last service response, its sequence number, an EULA event not yet
 * reported to the service and the dismissed messages. These are kept in SharedPreferences, so they
 * outlast a restart.
 *
 * "Remind later" on a message and putting off an optional app update last for this run of the app
 * only: the next start shows them again.
 *
 * Not thread safe; EulaClientImpl calls it with its own lock held.
 */
class EulaClientState {

	private static final Gson _gson = new Gson();

	private static final String KEY_USER_ID = "userId";
	private static final String KEY_QUEUED_USER_ID = "queuedUserId";
	private static final String KEY_QUEUED_EVENT_USER_ID = "queuedEventUserId";
	private static final String KEY_QUEUED_EVENT = "queuedEvent";

	// Per-user keys, see userKey()
	private static final String KEY_RESPONSE = "response";
	private static final String KEY_RESPONSE_APP_VERSION = "responseAppVersion";
	private static final String KEY_SEQUENCE_NUMBER = "sequenceNumber";
	private static final String KEY_UNSYNCED_EVENT = "unsyncedEvent";
	private static final String KEY_DISMISSED_MESSAGES = "dismissedMessages";

	private final SharedPreferences _prefs;
	private final String _appVersion;

	// For this run only: messages to remind about at the next start, and users who put off the
	// optional app update.
	private final Map<String, Set<Long>> _remindLaterMessages = new HashMap<String, Set<Long>>();
	private final Set<String> _optionalAppUpdateShown = new HashSet<String>();

	public EulaClientState(Context context, String appId, String appVersion, String platform, String deviceId) {
		_prefs = context.getSharedPreferences(EulaClientState.class.getName() + "." + appId, Context.MODE_PRIVATE);
		_appVersion = appVersion;
	}

	private static String userKey(String userId, String key) {
		return "user." + userId + "." + key;
	}

	public String getUserId() {
		return _prefs.getString(KEY_USER_ID, null);
	}

	public void setUserID(String userId) {
		_prefs.edit().putString(KEY_USER_ID, userId).apply();
	}

	public void setQueuedUserId(String userId) {
		_prefs.edit().putString(KEY_QUEUED_USER_ID, userId).apply();
	}

	public void setQueuedEvent(String userId, AppAndEulaUpdateResult.EulaAcceptanceState event) {
		_prefs.edit()
			.putString(KEY_QUEUED_EVENT_USER_ID, userId)
			.putString(KEY_QUEUED_EVENT, event.name())
			.apply();
	}

	/**
	 * Moves what was queued during a sync into the current state: first a queued EULA event (its
	 * user becomes the current user and the event is to be reported), else a queued user check.
	 * @return true if another sync is needed for the current user
	 */
	public boolean dequeue() {
		String queuedEvent = _prefs.getString(KEY_QUEUED_EVENT, null);
		if (queuedEvent != null) {
			String eventUserId = _prefs.getString(KEY_QUEUED_EVENT_USER_ID, null);
			_prefs.edit().remove(KEY_QUEUED_EVENT).remove(KEY_QUEUED_EVENT_USER_ID).apply();
			setUserID(eventUserId);
			setUnsyncedEvent(AppAndEulaUpdateResult.EulaAcceptanceState.valueOf(queuedEvent));
			return true;
		}

		String queuedUserId = _prefs.getString(KEY_QUEUED_USER_ID, null);
		if (queuedUserId != null) {
			_prefs.edit().remove(KEY_QUEUED_USER_ID).apply();
			setUserID(queuedUserId);
			return true;
		}

		return false;
	}

	/**
	 * @return true if the current user has no EULA event left to report to the service
	 */
	public boolean isSynchronized() {
		return getUnsyncedEvent() == null;
	}

	public AppAndEulaUpdateResult.EulaAcceptanceState getUnsyncedEvent() {
		return unsyncedEvent(getUserId());
	}

	private AppAndEulaUpdateResult.EulaAcceptanceState unsyncedEvent(String userId) {
		String event = _prefs.getString(userKey(userId, KEY_UNSYNCED_EVENT), null);
		return event != null ? AppAndEulaUpdateResult.EulaAcceptanceState.valueOf(event) : null;
	}

	public void setUnsyncedEvent(AppAndEulaUpdateResult.EulaAcceptanceState event) {
		_prefs.edit().putString(userKey(getUserId(), KEY_UNSYNCED_EVENT), event.name()).apply();
	}

	/**
	 * @return the sequence number of the current user's last response, or null before the first
	 */
	public String getSequenceNumber() {
		return _prefs.getString(userKey(getUserId(), KEY_SEQUENCE_NUMBER), null);
	}

	/**
	 * Saves a service response for the current user. The event that was sent with the request has
	 * been reported, so it is cleared.
	 */
	public void setSyncResponse(AppAndEulaUpdateResponseDTO response) {
		String userId = getUserId();
		_prefs.edit()
			.putString(userKey(userId, KEY_RESPONSE), _gson.toJson(response))
			.putString(userKey(userId, KEY_RESPONSE_APP_VERSION), _appVersion)
			.putString(userKey(userId, KEY_SEQUENCE_NUMBER), response.getSequenceNumber())
			.remove(userKey(userId, KEY_UNSYNCED_EVENT))
			.apply();
	}

	public void notifyOptionalAppUpdateShown() {
		_optionalAppUpdateShown.add(getUserId());
	}

	public void setMessageDismissed(long messageId) {
		String key = userKey(getUserId(), KEY_DISMISSED_MESSAGES);
		Set<String> dismissed = new HashSet<String>(_prefs.getStringSet(key, new HashSet<String>()));
		dismissed.add(Long.toString(messageId));
		_prefs.edit().putStringSet(key, dismissed).apply();
	}

	public void setMessageRemindLater(long messageId) {
		String userId = getUserId();
		Set<Long> remindLater = _remindLaterMessages.get(userId);
		if (remindLater == null) {
			remindLater = new HashSet<Long>();
			_remindLaterMessages.put(userId, remindLater);
		}
		remindLater.add(messageId);
	}

	/**
	 * The user's last saved response as a result, with the EULA event not yet reported in place of
	 * the service's EULA state, without the upgrade state if it was given for another app version or
	 * is an optional update put off, and without messages that are disabled, dismissed or to be
	 * reminded about later. A user with no saved response gets no upgrade, no messages and EULA state
	 * None (or the unreported event).
	 */
	public AppAndEulaUpdateResult getCachedResult(String userId) {
		AppAndEulaUpdateResult.AppUpgradeStatus upgradeStatus = AppAndEulaUpdateResult.AppUpgradeStatus.None;
		AppAndEulaUpdateResult.EulaAcceptanceState eulaState = AppAndEulaUpdateResult.EulaAcceptanceState.None;
		String appUrl = null;
		ArrayList<AppAndEulaUpdateResult.AppMessage> messages = new ArrayList<AppAndEulaUpdateResult.AppMessage>();

		AppAndEulaUpdateResponseDTO response = savedResponse(userId);
		if (response != null) {
			eulaState = EulaService.convertServiceToClientToEulaAcceptanceState(response.getEulaAcceptanceState());

			if (_appVersion.equals(_prefs.getString(userKey(userId, KEY_RESPONSE_APP_VERSION), null))) {
				upgradeStatus = EulaService.convertServiceToClientUpgradeStatus(response.getAppUpgradeState());
				appUrl = response.getAppUrl();
			}
			if (upgradeStatus == AppAndEulaUpdateResult.AppUpgradeStatus.Optional && _optionalAppUpdateShown.contains(userId)) {
				upgradeStatus = AppAndEulaUpdateResult.AppUpgradeStatus.None;
			}

			Set<String> dismissed = _prefs.getStringSet(userKey(userId, KEY_DISMISSED_MESSAGES), new HashSet<String>());
			Set<Long> remindLater = _remindLaterMessages.get(userId);
			for (AppMessageDTO message : response.getMessages()) {
				if (message.getMessageEnabled() != 0
						&& !dismissed.contains(Long.toString(message.getMessageId()))
						&& (remindLater == null || !remindLater.contains(message.getMessageId()))) {
					messages.add(new AppAndEulaUpdateResult.AppMessage(message.getMessageId(), message.getMessageTitle(), message.getMessageText()));
				}
			}
		}

		AppAndEulaUpdateResult.EulaAcceptanceState unsyncedEvent = unsyncedEvent(userId);
		if (unsyncedEvent != null) {
			eulaState = unsyncedEvent;
		}

		return new AppAndEulaUpdateResult(upgradeStatus, eulaState, messages, appUrl);
	}

	private AppAndEulaUpdateResponseDTO savedResponse(String userId) {
		String json = _prefs.getString(userKey(userId, KEY_RESPONSE), null);
		if (json == null) {
			return null;
		}
		try {
			return AppAndEulaUpdateResponseDTO.fromJson(json);
		} catch (EulaClientException e) {
			return null;
		}
	}
}
