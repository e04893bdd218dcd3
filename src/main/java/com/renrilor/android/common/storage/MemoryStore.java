/*
 * Keeps items in a HashMap keyed by item key, with every method synchronized on the store so
 * batches apply without interleaving. Batch calls stop at the first missing key. putTimes and
 * removeItems then return false with the earlier keys already changed, and getItems returns null
 * instead of a partial list.
 */
package com.renrilor.android.common.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryStore<K,V> extends KeyValueStoreV2<K, V> {

	private HashMap<K, StoredItemV2<K,V>> _memoryCache = new HashMap<K, StoredItemV2<K, V>>();
	
	@Override
	public synchronized boolean putItems(Collection<StoredItemV2<K, V>> items) {
		for (StoredItemV2<K, V> item : items) {
			 // A later item with the same key overwrites an earlier one in the same batch.
			 _memoryCache.put(item.key, item);
		}
		return true;
	}
	
	@Override
	public synchronized boolean putTimes(Collection<Map.Entry<K, Long>> keysAndTimes) {
	    for (Map.Entry<K, Long> e : keysAndTimes) {
	        StoredItemV2<K, V> storedItem = _memoryCache.get(e.getKey());
	        if (storedItem != null) {
	            // The item is replaced with a new copy carrying the new time and keeping its value
	            // and state.
	            _memoryCache.put(storedItem.key, new StoredItemV2<K, V>(
	                                                 storedItem.key,
	                                                 storedItem.value,
	                                                 e.getValue(),
	                                                 storedItem.state));
	        } else {
	            return false;
	        }
	    }
	    return true;
	}

    @Override
	public synchronized boolean removeItems(Collection<K> keys) {
		for (K key : keys) {
			if (_memoryCache.remove(key) == null) { return false; }
		}
		return true;
	}

	@Override
	public synchronized boolean clear() {
		_memoryCache.clear();
		return true;
	}

	@Override
	public synchronized int getItemCount() {
		return _memoryCache.size();
	}

	@Override
	public synchronized boolean hasItem(K key) {
		return _memoryCache.containsKey(key);
	}

	@Override
	public synchronized List<StoredItemV2<K,V>> getItems(Collection<K> keys) {
		ArrayList<StoredItemV2<K, V>> items = new ArrayList<StoredItemV2<K, V>>(keys.size());
		for (K key : keys) {
			StoredItemV2<K, V> item = _memoryCache.get(key);
			if (item == null) {
				return null;
			}
			items.add(item);
		}
		return items;
	}

	@Override
	public synchronized List<StoredItemV2<K, V>> getAllItems() {
		// Returns a snapshot copy, so callers can iterate it without holding the lock.
		return new ArrayList<StoredItemV2<K,V>>(_memoryCache.values());
	}

}
