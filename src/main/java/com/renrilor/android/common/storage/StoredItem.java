/*
 * Holds an immutable key, value and millisecond timestamp, with static helpers that unwrap a
 * possibly null item and test its age. An item has expired only when strictly more than the given
 * number of milliseconds has passed since its time.
 */
package com.renrilor.android.common.storage;

import com.renrilor.android.common.util.TimeInterval;

public class StoredItem<T> {
	
	public final T item;
	public final long time;
	public final String key;
	
	public StoredItem( long time, T item, String key ) {
		this.item = item;
		this.time = time;
		this.key = key;
	}
	
	public StoredItem(T item, long time, String key) {
		this(time, item, key);
	}

	public static <T> T unwrap(StoredItem<T> wrapped) {
	    return wrapped == null ? null : wrapped.item;
	}
	
	public static boolean hasExpired(StoredItem<?> item, TimeInterval interval) {
		return hasExpired(item, interval.getInterval());
	}
	
	public static boolean hasExpired(StoredItem<?> item, long millis) {
		return System.currentTimeMillis() - item.time > millis;
	}
	
}
