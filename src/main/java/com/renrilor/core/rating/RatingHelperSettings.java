package com.renrilor.core.rating;

import android.content.Context;

import com.renrilor.android.common.util.ContextUtils;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Settings for the rating helper. 
 * These settings are used for determining when rating prompts should be shown.
 * </p>
 * 
 * 
 */
public class RatingHelperSettings {

	/**
	 * Default preferences file name, used by both public constructors.
	 */
	private final static String RATING_HELPER_KEY = "com.renrilor.android.core.RatingHelper.settings";
	
	private static final int DEFAULT_DAYS = 7;
	private static final int DEFAULT_SNOOZE_HOURS = 24;
	private static final int DEFAULT_USE_HOURS = 6;
	
	private String sharedSettingsKey;

	/** Relative times to be converted into either days and hours, or minutes and seconds. */
	private int minDaysBeforeDisplay;
	private int askLaterDelayHours;
	private int minUseTimeHours;

	/** Static flag so that the test mode applies to every rating helper settings object. */
	private static boolean optimizedTestMode = false;
	
	/**
	 * <p>
	 * This method will set a static value for making the ratings prompt helper quicker to test. 
	 * This will change the times to be seconds and minutes instead of days and hours.
	 * This mode has no effect if not running a debug build.
	 * </p>
	 * 
	 * @param optimize
	 * 		Enables optimized test mode if true
	 * @param c
	 * 		Context to determine if running a debug build
	 */
	public static void setOptimizedTestMode(boolean optimize, Context c){
		// Outside a debug build the flag is forced off, even if an earlier call turned it on.
		if(ContextUtils.isDebugBuild(c)){
			optimizedTestMode = optimize;
		} else {
			optimizedTestMode = false;
		}
	}
	
	/**
	 * Sets up rating helper settings with the default shared preference key,
	 * then defaults to delays of 7 days, 24 hour waits, and requiring 6 hours of app usage.
	 */
	public RatingHelperSettings(){
		this(DEFAULT_DAYS, DEFAULT_SNOOZE_HOURS, DEFAULT_USE_HOURS, RATING_HELPER_KEY);
	}
	
	/**
	 * <p>
	 * Sets up rating helper settings with the default shared preference key.
	 * The delays are inputs for the length of time for each of the types.
	 * </p>
	 *  
	 * @param minimumDaysBeforeDisplay
	 * 		Minimum number of days before the user should be prompted
	 * @param delayForAskLaterHours
	 * 		Minimum number of hours to delay notifications after a user taps ask me later
	 * @param minimumAppUsageHours
	 * 		Minimum amount of use in hours for the app needed to show a notification
	 */
	public RatingHelperSettings(int minimumDaysBeforeDisplay, int delayForAskLaterHours, int minimumAppUsageHours){
		this(minimumDaysBeforeDisplay, delayForAskLaterHours, minimumAppUsageHours, RATING_HELPER_KEY);
	}
	
	/**
	 * <p>
	 * This constructor is only made visible for testing purposes.
	 * Use the constructor that requires days and hours and it will work as expected.
	 * </p>
	 * 
	 * @param minimumDaysBeforeDisplay
	 * 		Minimum number of days before the user should be prompted
	 * @param delayForAskLaterHours
	 * 		Minimum number of hours to delay notifications after a user taps ask me later
	 * @param minimumAppUsageHours
	 * 		Minimum amount of use in hours for the app needed to show a notification
	 * @param sharedPrefsKey
	 * 		Name of the shared preferences used to store the rating state
	 */
	RatingHelperSettings(int minimumDaysBeforeDisplay, int delayForAskLaterHours, int minimumAppUsageHours, String sharedPrefsKey){
		// Values are stored as given; the getters convert them to milliseconds on each call.
		this.minDaysBeforeDisplay = minimumDaysBeforeDisplay;
		this.askLaterDelayHours = delayForAskLaterHours;
		this.minUseTimeHours = minimumAppUsageHours;
		this.sharedSettingsKey = sharedPrefsKey;
	}

	/**
	 * <p>
	 * Gets the duration of time in milliseconds based on set days.
	 * If optimizedTestMode is enabled, the time will be in minutes instead of days.
	 * </p>
	 *  
	 * @return
	 * 		Number of milliseconds represented as days from set until first save timestamp of rating helper
	 */
	public long getInitalDelayMillis(){
		// Defaults: 7 days gives 604,800,000 ms; in test mode 7 minutes gives 420,000 ms.
		return TimeUnit.MILLISECONDS.convert(this.minDaysBeforeDisplay, getUnits(TimeUnit.DAYS));
	}
	
	/**
	 * <p>
	 * Gets the duration of time in milliseconds based on set hours.
	 * If optimizedTestMode is enabled, the time will be in seconds instead of hours.
	 * </p>
	 *  
	 * @return
	 * 		Number of milliseconds represented as hours set to wait after ask me later is tapped
	 */
	public long getSnoozeDelayMillis(){
		// Defaults: 24 hours gives 86,400,000 ms; in test mode 24 seconds gives 24,000 ms.
		return TimeUnit.MILLISECONDS.convert(this.askLaterDelayHours, getUnits(TimeUnit.HOURS));
	}
	
	/**
	 * <p>
	 * Gets the duration of time in milliseconds based on set hours.
	 * If optimizedTestMode is enabled, the time will be in seconds instead of hours.
	 * </p>
	 *  
	 * @return
	 * 		Number of milliseconds represented as hours of app usage needed before a prompt is shown
	 */
	public long getMinUseTimeDelayMillis(){
		// Defaults: 6 hours gives 21,600,000 ms; in test mode 6 seconds gives 6,000 ms.
		return TimeUnit.MILLISECONDS.convert(this.minUseTimeHours, getUnits(TimeUnit.HOURS));
	}
	
	String getSharedSettingsKey(){
		return sharedSettingsKey;
	}
	
	/**
	 * <p>
	 * Converts the time units to be seconds or minutes during optimizedTestMode.
	 * </p>
	 *  
	 * @param original
	 * 		Original unit of the length of time
	 * @return
	 * 		Report the units at this point to be either DAYS, HOURS, SECONDS, MINUTES
	 */
	private TimeUnit getUnits(TimeUnit original){
		TimeUnit result = original;
		if(optimizedTestMode){
			// Only DAYS and HOURS are remapped, to MINUTES and SECONDS; any other unit is returned
			// unchanged.
			switch(original){
			case DAYS:
				result = TimeUnit.MINUTES;
				break;
			case HOURS:
				result = TimeUnit.SECONDS;
				break;
			default:
				// Retain original values
			}
		}
		
		return result;
	}
	
}
