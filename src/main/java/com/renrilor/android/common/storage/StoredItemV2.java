/*
 * Immutable holder pairing a key and value with a millisecond timestamp and a storage state;
 * static helpers read the value null-safely and test an item's age against an interval in
 * milliseconds.
 */
package com.renrilor.android.common.storage;

import com.renrilor.android.common.util.TimeInterval;

public class StoredItemV2<K, V> {
	public final K key;
	public final V value;
	public final long time; // milliseconds
	public final StoredItemState state;
	
	public StoredItemV2(K key, V value, long time)
	{
		this(key, value, time, StoredItemState.CLEAN);
	}
	
	public StoredItemV2(K key, V value, long time, StoredItemState state)
	{
		this.key = key;
		this.value = value;
		this.time = time;
		this.state = state;
	}
	
	public static <V> V unwrap(StoredItemV2<?, V> item)
	{
		if (item == null)
			return null;
		
		return item.value;
	}
	
	public static boolean hasExpired(StoredItemV2<?, ?> item, TimeInterval ti){
		return hasExpired(item, ti.getInterval());
	}
	
	/**
	 * Expired only when strictly older than the interval: time 1000, now 1500 and interval 500
	 * give 500 > 500, so false.
	 */
	public static boolean hasExpired(StoredItemV2<?, ?> item, long interval)
	{
		return System.currentTimeMillis() - item.time > interval;
	}

}
