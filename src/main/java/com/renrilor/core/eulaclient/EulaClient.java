package com.renrilor.core.eulaclient;

/**
 * Results reach callers only through a local broadcast of ACTION_APP_EULA_CHECK_COMPLETE. The
 * result bundle comes under APP_AND_EULA_UPDATE_RESULT_KEY and the user id under USER_ID_KEY. All
 * three strings are built from this interface's class name, so renaming or moving it changes them
 * for every sender and receiver. Calls made while a check runs are queued rather than dropped.
 * getCurrentResult returns saved state without starting a check.
 */
public interface EulaClient {

	/**
	 * Broadcast when the application and EULA update check is complete (either successfully
	 * of because of an error, refer to the results for the error state).
	 * @see EulaClientReceiver
	 */
	public static final String ACTION_APP_EULA_CHECK_COMPLETE = EulaClient.class.getName() + ".ACTION_APP_EULA_CHECK_COMPLETE";
	
	/**
	 * Receivers of the {@link EulaClient#ACTION_APP_EULA_CHECK_COMPLETE} action will obtain
	 * a {@link android.os.Bundle} within the extras of the intent under this key. The bundle can
	 * be transformed into an {@link AppAndEulaUpdateResult} object by {@link AppAndEulaUpdateResult#fromBundle(android.os.Bundle)}.
	 */
	public static final String APP_AND_EULA_UPDATE_RESULT_KEY = EulaClient.class.getName() + ".APP_AND_EULA_UPDATE_RESULT_KEY";
	
	/**
	 * The userId is sent along in the onAppAndEulaUpdateCheckComplete so that a client might
	 * check whether the user has changed since launchAppAndEulaUpdatesCheck was called and
	 * decide whether to perform an operation.
	 */
	public static final String USER_ID_KEY = EulaClient.class.getName() + ".USER_ID_KEY";
	
	/**
	 * Launches an application and Eula update check in the background. Upon completion, it will
	 * broadcast the {@link EulaClient#ACTION_APP_EULA_CHECK_COMPLETE} intent into the app's context.
	 * 
	 * If a check is already running, the userId is queued and handled after that check completes.
	 * 
	 * @param userId
	 */
	public abstract void launchAppAndEulaUpdatesCheck(String userId);

	/**
	 * Retrieves the result of the last update check for the given userId 
	 * @param userId - will return the result of the last check for the given userId
	 * @return The last update result object
	 */
	public abstract AppAndEulaUpdateResult getCurrentResult(String userId);

	/**
	 * Simple notification that a user has been shown the "app update dialog", so we shouldn't spam them with it again
	 * NOTE: Only acts on the retrieved information. It is up to the caller to have previously checked the Result using getCurrentResult()
	 */
	public abstract void delayOptionalAppUpdate();

	/**
	 * Gets the current Eula from the Eula client.
	 * @return a String with the Eula Text
	 */
	public abstract String getEula();

	/**
	 * Gets the current Eula effective date from the Eula client.
	 * @return a String with the Eula effective date text
	 */
	public abstract String getEulaEffectiveDate();

	/**
	 * Records the user's acceptance of the Eula.
	 * 
	 * If the client is currently checking upgrade, then all "Eula events" will be queued and relayed
	 * after the synchronization call is complete.
	 */
	public abstract void acceptEula(String userId);

	/**
	 * Records a dismissal of the given message.
	 * @param messageId - The unique ID of the message to dismiss.
	 */
	public abstract void messageDismiss(long messageId); 
	
	/**
	 * Records a "remind me later" action for the given message.
	 * @param messageId - The unique ID of the message to remind about later.
	 */	
	public abstract void messageRemindLater(long messageId);

	/**
	 * Records a rejection of the Eula.
	 * 
	 * If the client is currently checking upgrade, then all "Eula events" will be queued and relayed
	 * after the synchronization call is complete.
	 */
	public abstract void rejectEula(String userId);

}
