package com.renrilor.android.common.util;

public class TimeInterval {

	private static final TimeInterval SECOND = new TimeInterval(1000); //timeinterval objects are not a reference-style object, just a container for reading time
	private static final TimeInterval MINUTE = new TimeInterval(SECOND, 60);
	private static final TimeInterval HOUR = new TimeInterval(MINUTE, 60);
	private static final TimeInterval DAY = new TimeInterval(HOUR, 24);
	private static final TimeInterval MONTH = new TimeInterval(DAY, 30);
	private static final TimeInterval YEAR = new TimeInterval(DAY, 365);
	
	private long interval; //in milliseconds
	
	public TimeInterval(long milliseconds) {
		interval = milliseconds;
	}	
	
	public TimeInterval(TimeInterval timeInterval) {
		this(timeInterval.getInterval());
	}
	
	/**
	 * Creates a new TimeInterval of the length timeInterval times count
	 * 
	 * Ex:
	 * TimeInterval seconds = new TimeInterval(TimeInterval.SECOND, 30);
	 * 
	 * => 30 seconds
	 * 
	 * @param timeInterval The base interval to be multiplied (instead of dozens of subclasses)
	 * @param count The multiplier
	 */
	public TimeInterval(int count, TimeInterval timeInterval) {
		this(timeInterval, count);
	}
	
	/**
	 * Creates a new TimeInterval of the length timeInterval times count
	 * 
	 * Ex:
	 * TimeInterval hours = new TimeInterval(TimeInterval.HOUR, 3);
	 * 
	 * => 3 hours
	 * @param timeInterval
	 * @param count
	 */
	public TimeInterval(TimeInterval timeInterval, int count) {
		this(timeInterval.getInterval() * count);
	}
	
	public boolean longer(TimeInterval timeInterval) {
		return interval > timeInterval.getInterval();
	}
	
	public long getMilliseconds() {
		return interval % 1000;
	}
	
	public long getSeconds() {
		return (interval/SECOND.getInterval() % 60);
	}
	
	public long getMinutes() {
		return (interval/MINUTE.getInterval() % 60);
	}
	
	public long getHours() {
		return (interval/HOUR.getInterval() % 24);
	}
	
	public long getDays() {
		return (interval % YEAR.getInterval() % MONTH.getInterval()) / DAY.getInterval();
	}
	
	public long getMonths() {
		return (interval % YEAR.getInterval()) / MONTH.getInterval();
	}
	
	public long getYears() {
		return interval/YEAR.getInterval();
	}

	public long getInterval() {
		return interval;
	}
	
	public long getIntervalAsSeconds() {
		return interval/SECOND.getInterval();
	}
	
}
