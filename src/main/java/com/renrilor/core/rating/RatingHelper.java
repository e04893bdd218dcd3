package com.renrilor.core.rating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renrilor.android.common.log.AppLog;

/**
 * <p>
 * Provides a delegate for helping with app rating prompts.
 * </p>
 * <p>
 * The prompt is held back for an initial delay after the first run of the app
 * and until a minimum amount of app usage has been recorded.
 * If a user snoozes the prompt, it is delayed again for a shorter time frame.
 * If the app crashes, no prompt should appear.
 * Also, once a prompt is dismissed, the app should never prompt again.
 * <br/><br/>
 * To make tests easier, this class can use an optimized settings mode to
 * reduce down the time period from days to minutes, and hours to seconds.
 * This mode may only be used if the application reporting is a debug build.
 * </p>
 *
 */
public class RatingHelper implements Application.ActivityLifecycleCallbacks {

	private static final String TAG = RatingHelper.class.getName();
	
	static final String RATING_FIRST_RUN_TIME_KEY = "com.renrilor.android.core.RatingHelper.FirstRun";
	static final String RATING_UNCLOSED_START_KEY = "com.renrilor.android.core.RatingHelper.AppStartTimeStamp";
	static final String RATING_ELAPSED_USAGE_TIME_KEY = "com.renrilor.android.core.RatingHelper.UseTime";
	static final String RATING_SNOOZE_TIME_KEY = "com.renrilor.android.core.RatingHelper.Snooze";
	static final String RATING_DISMISS_KEY = "com.renrilor.android.core.RatingHelper.Dismiss";
	static final String RATING_CRASH_KEY = "com.renrilor.android.core.RatingHelper.Crash";
	
	public static final long ZERO = 0;
	public static final long NO_VALUE = -1;
	public static final long FAILURE_TIMESTAMP = -1;
	
	/**
	 * The first call's context and settings fix the instance for the process; later calls return
	 * it and ignore their arguments.
	 */
	private static RatingHelper instance = null;
	private SharedPreferences prefs;
	private RatingHelperSettings settings;
	
	/**
	 * <p>
	 * Creates or retrieves existing instance of RatingHelper.
	 * </p>
	 * 
	 * @param context
	 * 		Application context to fetch preferences
	 * @param settings
	 * 		Settings to use to configure rating helper
	 * @return
	 * 		Instance of RatingHelper
	 */
	public static RatingHelper getRatingHelper(Context context, RatingHelperSettings settings){
		if(instance == null){
			instance = new RatingHelper(context, settings);
		}
		return instance;
	}
	
	/**
	 * <p>
	 * This method will attempt to fetch an existing instance of a rating helper instance.
	 * </p>
	 * 
	 * @return
	 * 		Instance of ratingHelper if it exists, otherwise null.
	 */
	public static RatingHelper getRatingHelper(){
		return instance;
	}
	
	/**
	 * @param context
	 * 		Context to retrieve settings from
	 * @param settings
	 * 		Settings to base schedule on
	 */
	private RatingHelper(Context context, RatingHelperSettings settings) {
		super();
		this.settings = settings;
		// All rating state lives in a private preferences file named by the settings key, so
		// settings with another key see separate state.
		this.prefs = context.getSharedPreferences(settings.getSharedSettingsKey(), Context.MODE_PRIVATE);
	}

	/**
	 * <p>
	 * Registers with the rating helper that this application was launched.
	 * In addition, it will register the first launch of this application.
	 * If this application has launched before, this method returns a NO_VALUE result.
	 * </p>
	 * @return
	 * 		Returns the timestamp of the first launch, 
	 * 		or NO_VALUE if this is not the first launch
	 */
	public synchronized long registerAppStart(){
		long result = NO_VALUE;
		
		// The removal and the first-run timestamp go into one commit, so both are written
		// together.
		SharedPreferences.Editor editor = this.prefs.edit();
		
		// Remove any existing values from a previous run.
		editor.remove(RATING_UNCLOSED_START_KEY);
		
		// This is the first time this has been executed. 
		// No usage time or today should be recorded yet.
		if(!this.prefs.contains(RATING_FIRST_RUN_TIME_KEY)){
			// Stored only once; later launches keep the original first-run time, which the initial
			// delay is measured from.
			long now = System.currentTimeMillis();
			editor.putLong(RATING_FIRST_RUN_TIME_KEY, now);
			result = now;
		} 
		
		editor.commit();
		return result;
	}

	/**
	 * <p>
	 * Registers that the application has been expanded in the foreground.
	 * </p>
	 * 
	 * @return
	 * 		Reports if an unclosed start was registered (a first run exists and no start was pending).
	 */
	public synchronized boolean registerUsageStart(){
		long now = System.currentTimeMillis();
		boolean result = false;
		// No start is recorded before the first run is registered. A start that is already pending
		// is kept, so two resumes without a pause count from the earlier one.
		if(this.prefs.contains(RATING_FIRST_RUN_TIME_KEY) && 
				!this.prefs.contains(RATING_UNCLOSED_START_KEY)){
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putLong(RATING_UNCLOSED_START_KEY, now);
			editor.commit();
			result = true;
		} 
		return result;
	}
	
	/**
	 * <p>
	 * Marks that the application has entered into the background. 
	 * This action will add the time the application was in the foreground 
	 * to the existing usage time total.
	 * </p>
	 * 
	 * @return
	 * 		Reports whether the end of usage was recorded for elapsed usage.
	 */
	public synchronized boolean registerUsageEnd(){
		long now = System.currentTimeMillis();
		// The NO_VALUE default is never used in the sum, because the branch below requires the
		// start key to exist.
		long lastRunOnCommit = this.prefs.getLong(RATING_UNCLOSED_START_KEY, NO_VALUE);
		boolean result = false;
		if(this.prefs.contains(RATING_FIRST_RUN_TIME_KEY) && 
				this.prefs.contains(RATING_UNCLOSED_START_KEY)){
			
			long usageTime = this.prefs.getLong(RATING_ELAPSED_USAGE_TIME_KEY, ZERO);
			// Adds this foreground span to the total; e.g. start 1,000, now 61,000 and 30,000
			// stored gives 90,000.
			long newUsage = now - lastRunOnCommit + usageTime;
			
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putLong(RATING_ELAPSED_USAGE_TIME_KEY, newUsage);
			// Clearing the start closes the span, so the next registerUsageStart can record a new
			// one.
			editor.remove(RATING_UNCLOSED_START_KEY);
			editor.commit();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * <p>
	 * This method will return the time in millis since epoch when the snooze was 
	 * requested in order to compare the current time with a preset delay to 
	 * determine if the prompt should be shown again. Also updates the last time 
	 * the snooze was tapped.
	 * </p>
	 * 
	 * @return
	 * 		Returns the time when the snooze was set
	 * 		Returns NO_VALUE if the test has not been seeded with a First Run timestamp yet.
	 */
	public synchronized long snooze(){
		long result = NO_VALUE;
		
		if(this.prefs.contains(RATING_FIRST_RUN_TIME_KEY)){
			long now = System.currentTimeMillis();
			SharedPreferences.Editor editor = this.prefs.edit();
			// Overwrites any earlier snooze, so each snooze restarts the full snooze delay.
			editor.putLong(RATING_SNOOZE_TIME_KEY, now);
			editor.commit();
			result = now;
		}
		
		return result;
	}
	
	/**
	 * <p>
	 * Records that the rating prompt has been dismissed. 
	 * In order to prevent the rating prompt from appearing again,
	 * the rating helper will set a flag signaling the user dismissed
	 * the prompt and the prompt should never be shown again.
	 * </p>
	 * 
	 * @return
	 * 		True if the prefence was successfully set.
	 * 		False if the test has not been seeded with a first run timestamp yet.
	 */
	public synchronized boolean recordDismiss(){
		boolean result = false;
		if(this.prefs.contains(RATING_FIRST_RUN_TIME_KEY)){
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean(RATING_DISMISS_KEY, true);
			editor.commit();
			result = true;
		} 
		return result;
	}
	
	/**
	 * <p>
	 * Records that the application has crashed. In order to prevent
	 * future ratings prompts from appearing on this client, it will
	 * set the crash flag to true.
	 * </p>
	 * 
	 * @return
	 * 		True if the preference was successfully set
	 * 		False if the test has not been seeded with a first run timestamp yet
	 */
	public synchronized boolean recordCrash(){
		boolean result = false;
		if(this.prefs.contains(RATING_FIRST_RUN_TIME_KEY)){
			SharedPreferences.Editor editor = this.prefs.edit();
			// Nothing in this class clears the crash flag, so after a crash shouldShowBasedOnCrash
			// stays false.
			editor.putBoolean(RATING_CRASH_KEY, true);
			
			// Reset usage time to prevent unintentional usage time hits
			editor.putLong(RATING_ELAPSED_USAGE_TIME_KEY, ZERO);
			editor.remove(RATING_UNCLOSED_START_KEY);
			
			editor.commit();
			result = true;
		} 
		return result;
	}
	
	/**
	 * <p>
	 * This is a compound call that will check all other options
	 * and decide on whether to show a prompt.
	 * </p>
	 * 
	 * @return
	 * 		Returns whether the prompt should be shown based on first run, snooze, usage time, dismissal and crash.
	 */
	public synchronized boolean shouldShowPrompt(){
		// All five checks must pass. They short-circuit in order, so with no first run recorded
		// the result is false whatever the other keys hold.
		boolean result = false;
		
		if(shouldShowBasedOnFirstRun()){
			if(shouldShowBasedOnSnooze()){
				if(shouldShowBasedOnElapsedUsage()){
					if(shouldShowBasedOnDismissed()){
						if(shouldShowBasedOnCrash()){
							result = true;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * <p>
	 * Compares current rating helper settings against the number of days to know when the first prompt can show.
	 * </p>
	 *  
	 * @return
	 * 		Returns true if the days set with the help of rating settings has elapsed since first run.
	 */
	private boolean shouldShowBasedOnFirstRun(){
		if(!this.prefs.contains(RATING_FIRST_RUN_TIME_KEY)){
			return false;
		}
		// The ZERO default is unreachable, because the key was checked above.
		long firstRunTime = prefs.getLong(RATING_FIRST_RUN_TIME_KEY, ZERO);
		long now = System.currentTimeMillis();
		// With default settings the prompt is held for 604,800,000 ms (7 days) after the first
		// run.
		return (now - firstRunTime >= settings.getInitalDelayMillis());
	}
	
	/**
	 * <p>
	 * Compares current rating helper settings against the number of hours to know when the snooze can wear off.
	 * </p>
	 *  
	 * @return
	 * 		Returns true if the hours set with the help of rating settings has elapsed since tapping snooze.
	 */
	private boolean shouldShowBasedOnSnooze() {
		if(!this.prefs.contains(RATING_SNOOZE_TIME_KEY)){
			// Assumed if not set, success.
			return true;
		}
		long lastSnoozeTime = prefs.getLong(RATING_SNOOZE_TIME_KEY, ZERO);
		long now = System.currentTimeMillis();
		// With default settings, 86,400,000 ms (24 hours) must pass after the latest snooze.
		return (now - lastSnoozeTime >= settings.getSnoozeDelayMillis());
	}
	
	/**
	 * <p>
	 * Compares current rating helper settings against the number of hours to know when elapsed usage time is met.
	 * </p>
	 *  
	 * @return
	 * 		Returns true if the recorded usage time has reached the minimum usage hours of the rating settings.
	 */
	private boolean shouldShowBasedOnElapsedUsage() {
		// A missing total counts as zero, so any positive minimum blocks the prompt until a usage
		// span has ended.
		long usage = prefs.getLong(RATING_ELAPSED_USAGE_TIME_KEY, ZERO);
		return (usage >= settings.getMinUseTimeDelayMillis());
	}
	
	/**
	 * <p>
	 * Compares current rating helper settings against the value set for whether the user selected to not rate.
	 * </p>
	 *  
	 * @return
	 * 		Returns true, assuming that the user did not dismiss the rating prompt.
	 */
	private boolean shouldShowBasedOnDismissed(){
		// The dismiss flag is only ever set to true here, so one dismissal blocks every later
		// prompt.
		return (this.prefs.getBoolean(RATING_DISMISS_KEY, false) == false);
	}

	/**
	 * <p>
	 * Compares current rating helper settings against the value set to see if a crash occurred.
	 * </p>
	 *  
	 * @return
	 * 		Returns true if no crash has been recorded.
	 */
	private boolean shouldShowBasedOnCrash(){
		return (this.prefs.getBoolean(RATING_CRASH_KEY, false) == false);
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	/**
	 * Only pause and resume are tracked. Each resume opens a usage span and each pause closes it,
	 * so time between one activity's pause and the next one's resume is not counted.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		AppLog.d(TAG, "Finished using Activity " + activity.getClass().getName());
		registerUsageEnd();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		AppLog.d(TAG, "Using Activity " + activity.getClass().getName());
		registerUsageStart();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}
}
