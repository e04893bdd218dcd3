/*
 * Provides the shared layer for typed stores: single-key puts, gets and removes wrap their
 * argument in a one-element list and go through the abstract batch methods a subclass implements.
 * Each put stamps the item with the current time and a state, CREATED when the key is absent and
 * UPDATED when it is present. Reads unwrap StoredItemV2 records into plain values or keys, and a
 * null list from the subclass comes back as null. importObjectsFrom copies everything from an
 * older KeyValueStore, converting keys and values but keeping each original time.
 */
package com.renrilor.android.common.storage;

import com.renrilor.android.common.util.Convertor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A key value store interface that provides CRUD operations for items of a single type.
 * 
 * Implementations may be thread-safe.
 * 
 * @param K the key type stored by this store
 * @param V the type of item stored by this store
 */
public abstract class KeyValueStoreV2<K, V> {
	
    /**
     * Reads every old object in one call and writes the converted copies in one putItems batch, so
     * the old store's timestamps carry over unchanged.
     */
    public <OLD_V> void importObjectsFrom(KeyValueStore old, Convertor<String, K> keyConvertor, Convertor<OLD_V, V> objConvertor) {
        @SuppressWarnings("unchecked")
        List<StoredItem<OLD_V>> objects = old.getAllObjects();
        List<StoredItemV2<K, V>> itemsV2 = new ArrayList<StoredItemV2<K,V>>(objects.size());
        
        for (StoredItem<OLD_V> item : objects) {
            itemsV2.add(new StoredItemV2<K, V>(keyConvertor.convert(item.key),
                                               objConvertor.convert(item.item),
                                               item.time));
        }
        
        putItems(itemsV2);
    }

    public boolean put(K k, V v, StoredItemState state) {
        return put(makeItem(k, v, state));
    }
    public boolean put(K k, V v) {
        // Checks hasItem before writing to pick the state; for example, a key already present is
        // written as UPDATED. This costs one extra lookup per call.
        return put(makeItem(k, v, hasItem(k) ? StoredItemState.UPDATED : StoredItemState.CREATED));
	}
	public boolean put(StoredItemV2<K, V> item) {
		return putItems(makeList(item));
	}
	
	public boolean putValues(Collection<Map.Entry<K, V>> entries) {
	    // Loads every key once into a set, so each entry's state is a constant-time lookup rather
	    // than a hasItem call per entry.
	    Set<K> keys = new HashSet<K>(getAllKeys());
	    
	    List<StoredItemV2<K,V>> items = new ArrayList<StoredItemV2<K, V>>(entries.size());
	    for (Map.Entry<K, V> e : entries) {
	        StoredItemState state = keys.contains(e.getKey())? StoredItemState.UPDATED : StoredItemState.CREATED;
	        StoredItemV2<K,V> item = makeItem(e.getKey(), e.getValue(), state);
	        items.add(item);
	    }
	    
	    return putItems(items);
	}
	public abstract boolean putItems(Collection<StoredItemV2<K, V>> items);
	
	/**
	 * Wraps the single key and moment in a one-entry map so the batch putTimes path handles it.
	 */
	public boolean putTime(K key, long moment) {
	    Map<K, Long> m = new HashMap<K, Long>();
	    m.put(key, moment);
	    return putTimes(m.entrySet());
	}
	public abstract boolean putTimes(Collection<Map.Entry<K, Long>> keysAndTimes);

	public boolean remove(K key) {
		return removeItems(makeList(key));
	}
	public abstract boolean removeItems(Collection<K> keys);
	
	public abstract boolean clear();
	
	public abstract int getItemCount();
	public abstract boolean hasItem(K key);
	
	public StoredItemV2<K, V> getItem(K key) {
		List<StoredItemV2<K, V>> items = getItems(makeList(key));
		// A null or empty result, as when the key is absent, maps to null rather than an
		// exception.
		return items == null || items.isEmpty() ?
				null : items.get(0);
	}
	public V getValue(K key) {
		return StoredItemV2.unwrap(getItem(key));
	}
	
	public abstract List<StoredItemV2<K, V>> getItems(Collection<K> keys);
	public abstract List<StoredItemV2<K, V>> getAllItems();
	
	public List<V> getValues(Collection<K> keys) {
	    return itemValues(getItems(keys));
	}
	public List<V> getAllValues() {
	    return itemValues(getAllItems());
	}
	
	/**
	 * Derives keys from full items; SQLStoreV2 overrides this with a query that reads only the Key
	 * column.
	 */
	public List<K> getAllKeys() {
		List<StoredItemV2<K, V>> allItems = getAllItems();
		if (allItems != null) {
			ArrayList<K> keys = new ArrayList<K>(allItems.size());
			for (StoredItemV2<K, V> item : allItems) {
				keys.add(item.key);
			}
			return keys;
		}
		return null;
	}

	
	/**
	 * Returns a set of all keys who's items are in a DIRTY state.
	 * This set includes keys of items who are marked DELETED
	 */
	public Set<K> getAllDirtyKeys() {
	    List<StoredItemV2<K, V>> allItems = getAllItems();
	    if (allItems != null) {
	        Set<K> keys = new HashSet<K>(allItems.size());
	        for (StoredItemV2<K, V> item : allItems) {
	            if (item.state != StoredItemState.CLEAN) {
	                keys.add(item.key);
	            }
	        }
	        return keys;
	    }
	    return null;
	}
	
	/*
	 * private utility methods
	 */
	
	private StoredItemV2<K, V> makeItem(K key, V item, StoredItemState state) {
        // The timestamp is the current wall-clock time in milliseconds, taken when the item is
        // built.
        return new StoredItemV2<K, V>(key, item, new Date().getTime(), state);
    }

	private List<V> itemValues(Collection<StoredItemV2<K, V>> items) {
	    if (items != null) {
	        ArrayList<V> values = new ArrayList<V>(items.size());
	        for (StoredItemV2<K,V> item : items) {
	            values.add(item.value);
	        }
	        return values;
	    }
	    return null;
	}
	
	/**
	 * Builds a one-element list so single-key calls can reuse the batch abstract methods.
	 */
	private static <T> List<T> makeList(T item) {
		ArrayList<T> list = new ArrayList<T>(1);
		list.add(item);
		return list;
	}
	
}
