/*
 * Layers an in-memory map over a persistent key-value store that holds serialized keys and values,
 * converting through the two serializers whenever data crosses between them. Writes and removals
 * go to the persistent store first and touch the map only when the store reports success. Reads
 * take what the map has and fetch the rest from the store, adding it to the map. The _isCacheFull
 * flag records that the map has as many entries as the store, which lets counts, key listings and
 * dirty-key scans skip the store; checkCacheFull recomputes it after membership changes. Public
 * methods lock on this instance.
 */
package com.renrilor.android.common.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TwoLevelCache<K, V, SK, SV> extends KeyValueStoreV2<K, V> {
	private KeyValueStoreV2<SK, SV> _persistentStore;
	private Serializer<K, SK> _keySerializer;
	private Serializer<V, SV> _valueSerializer;
	/**
	 * Keyed by the unserialized key; it holds the item objects passed to cacheItems as they are.
	 */
	private HashMap<K, StoredItemV2<K, V>> _memoryCache;
	/**
	 * True when the map size equals the store's item count; only then is the map treated as the
	 * whole data set.
	 */
	private boolean _isCacheFull;
	
	public TwoLevelCache(KeyValueStoreV2<SK, SV> persistentStore,
							 Serializer<K, SK> keySerializer, 
							 Serializer<V, SV> valueSerializer) {
		_persistentStore = persistentStore;
		_keySerializer = keySerializer;
		_valueSerializer = valueSerializer;
		
		_memoryCache  = new HashMap<K, StoredItemV2<K, V>>();
		// An empty store makes the empty map count as full; a non-empty store leaves it false.
		checkCacheFull();
	}
	
	
	@Override
	public boolean putItems(Collection<StoredItemV2<K, V>> items) {
		ArrayList<StoredItemV2<SK, SV>> serializedItems = 
				new ArrayList<StoredItemV2<SK, SV>>(items.size());
		
		// get values and serialize them
		for (StoredItemV2<K, V> item : items){
			SK sk = _keySerializer.serialize(item.key);
			SV sv = _valueSerializer.serialize(item.value);
			
			if (sk == null || sv == null)
				return false;
			else
				serializedItems.add(new StoredItemV2<SK, SV>(sk, sv, item.time, item.state));
		}
		
		// save on persistent store
		synchronized(this){
			if (!_persistentStore.putItems(serializedItems))
				return false;
			
			// If all went well, cache the updated items.
			if (cacheItems(items) > 0)
				checkCacheFull();
		}
		
		return true;
	}

	
	
	@Override
	public boolean putTimes(Collection<Map.Entry<K, Long>> times) {
		HashMap<SK, Long> serializedTimes = 
				new HashMap<SK, Long>(times.size());
		
		for (Map.Entry<K, Long> entry : times){
			SK sk = _keySerializer.serialize(entry.getKey());
			
			if (sk == null)
				return false;
			else
				serializedTimes.put(sk, entry.getValue());
		}

		synchronized(this){
			// Times are written to the store first; then only entries already in the map are
			// rebuilt with the new time, and uncached keys stay uncached.
			if (!_persistentStore.putTimes(serializedTimes.entrySet()))
				return false;
			
			// Cache is good. Update cache (if necessary)
			for (Map.Entry<K, Long> entry : times){
				StoredItemV2<K, V> item = _memoryCache.get(entry.getKey());
				
				if (item != null){
					// Items are immutable, so a new item replaces the old one while keeping its
					// value and state.
					_memoryCache.put(item.key, new StoredItemV2<K, V>(item.key, item.value, entry.getValue(), item.state));
				}
			}
			
			return true;
		}
		
		
	}

	
	@Override
	public boolean removeItems(Collection<K> keys) {
		List<SK> serializedKeys = serializeKeys(keys);
		
		// serializeKeys yields null if any single key fails to serialize.
		if (serializedKeys == null)
			return false;
		
		synchronized(this){
			// call persistent layer to remove, then remove from cache
			if (!_persistentStore.removeItems(serializedKeys))
				return false;
			else {
				for (K key : keys)
					_memoryCache.remove(key);
				
				// Fullness is recomputed against the store's count after the removal.
				checkCacheFull();
				return true;
			}
		}
	}

	
	@Override
	public boolean clear() {
		synchronized(this){
			if (!_persistentStore.clear())
				return false;
			else {
				_memoryCache.clear();
				// After a successful clear both levels are empty, so the map is complete without
				// asking the store.
				_isCacheFull = true;
				return true;
			}
		}
	}

	
	@Override
	public synchronized boolean hasItem(K key) {
		// The map is checked first so the store is asked only about uncached keys.
		return _memoryCache.containsKey(key) || 
			   _persistentStore.hasItem(_keySerializer.serialize(key));
	}

	
	@Override
	public synchronized int getItemCount() {
		// With a full map its size is the count; otherwise the store is asked.
		return _isCacheFull ? _memoryCache.size() : _persistentStore.getItemCount();
	}

	
	@Override
	public synchronized List<StoredItemV2<K, V>> getItems(Collection<K> keys) {
		ArrayList<StoredItemV2<K, V>> items = 
				new ArrayList<StoredItemV2<K, V>>(keys.size());

		// Cache is complete. Don't read keys missing from cache,
		// because they don't exist in the persistent store either.
		HashSet<K> missingKeyCache;
		
		// With a full map, keys absent from it are taken as absent from the store too, so no
		// missing set is tracked and the store is not queried.
		if (_isCacheFull)
			missingKeyCache = null;
		else
			missingKeyCache = new HashSet<K>(keys);
		
		
		// Copy all from cache (if available)
		for (K key : keys){
			StoredItemV2<K, V> item = _memoryCache.get(key);
				
			if (item != null){
				items.add(item);
				
				if (missingKeyCache != null)
					missingKeyCache.remove(key);
			}
		}

		
		// Retrieve any items (that were missing) from persistent store
		if (missingKeyCache != null && !missingKeyCache.isEmpty()){
			// Example: keys {a, b, c} with only a cached leave {b, c}, which are serialized and
			// fetched in one store call; a failed serialization or store call makes the whole
			// result null.
			List<SK> serializedKeys = serializeKeys(missingKeyCache);
			
			if (serializedKeys == null)	{
				return null; // fail
			} else {
				List<StoredItemV2<SK, SV>> missingItems = 
						_persistentStore.getItems(serializedKeys);
				
				if (missingItems == null)
					return null; 
				
				// If the persistent store retrieval was successful, merge
				// results and cache appropriately.
				List<StoredItemV2<K, V>> deserialized = deserializeItems(missingItems);
				
				if (deserialized != null){
					items.addAll(deserialized);
					cacheItems(deserialized);
				}
				
				// Newly cached items may bring the map up to the store's count.
				checkCacheFull();
			}
		}
		
		return items;
	}

	
	@Override
	public synchronized List<StoredItemV2<K, V>> getAllItems() {
		// Three cases: a full map answers from memory; an empty map loads everything from the
		// store in one call, caches it and marks itself full; a partial map lists keys from the
		// store and reuses getItems so only uncached ones are fetched.
		if (_isCacheFull)
			return new ArrayList<StoredItemV2<K, V>>(_memoryCache.values());
		else if (_memoryCache.isEmpty()) {
			List<StoredItemV2<SK, SV>> allItems = _persistentStore.getAllItems();

			if (allItems == null)
				return null;
			else {
				List<StoredItemV2<K, V>> deserializedItems = deserializeItems(allItems);
				
				if (deserializedItems == null)
					return null; // fail
				
				cacheItems(deserializedItems);
				// Set directly because every item the store returned is now in the map, saving
				// another count query.
				_isCacheFull = true;
				return deserializedItems;
			}
		} else {
			List<K> keys = getAllKeys();
			return keys == null ? null : getItems(keys);
		}
	}
	
	
	@Override
	public synchronized List<K> getAllKeys() {
		if (_isCacheFull)
			return new ArrayList<K>(_memoryCache.keySet());
		else {
			// TODO: refactor, lots of overhead in deserializing each one then reserializing same one later.
			List<SK> serializedKeys = _persistentStore.getAllKeys();
			// Each stored key is deserialized; a single null result makes the whole list null.
			ArrayList<K> keys = new ArrayList<K>(serializedKeys.size());
			
			for (SK serializedKey : serializedKeys){
				K key = _keySerializer.deserialize(serializedKey);
				
				if (key == null)//fail
					return null;
				else
					keys.add(key);
			}
			
			return keys;
		}
	}

	
	@Override
	public synchronized Set<K> getAllDirtyKeys() {
		if (_isCacheFull){
			HashSet<K> dirtyKeys = new HashSet<K>(_memoryCache.size());
			
			// Any state other than CLEAN counts as dirty.
			for (StoredItemV2<K, V> item : _memoryCache.values())
				if (item.state != StoredItemState.CLEAN)
					dirtyKeys.add(item.key);
			
			return dirtyKeys;
		}
		else {
			// Without a full map the store's dirty set is used, deserialized key by key.
			Set<SK> serializedDirtyKeys = _persistentStore.getAllDirtyKeys();
			Set<K> dirtyKeys = new HashSet<K>();
			
			for (SK serializedKey : serializedDirtyKeys)
				dirtyKeys.add(_keySerializer.deserialize(serializedKey));
			
			return dirtyKeys;
		}
		
	}
	
	
	private void checkCacheFull(){
		// Compares sizes only, which holds because keys enter the map only after a successful
		// store write or from a store read.
		this._isCacheFull = _memoryCache.size() == _persistentStore.getItemCount();
	}
	
	
	private List<SK> serializeKeys(Collection<K> keys){
		ArrayList<SK> serializedKeys = new ArrayList<SK>(keys.size());
		
		for (K key : keys){
			SK serializedKey = _keySerializer.serialize(key);
			
			if (serializedKey == null)
				return null;
			else
				serializedKeys.add(serializedKey);
		}
		
		return serializedKeys;
	}
	
	
	private List<StoredItemV2<K, V>> deserializeItems(Collection<StoredItemV2<SK, SV>> serializedItems){
		ArrayList<StoredItemV2<K, V>> items = new ArrayList<StoredItemV2<K, V>>(serializedItems.size());
		
		for (StoredItemV2<SK, SV> serializedItem : serializedItems){
			K key = _keySerializer.deserialize(serializedItem.key);
			V value = _valueSerializer.deserialize(serializedItem.value);
			
			// Any null key or value fails the whole batch with null rather than returning a
			// partial list.
			if (key == null || value == null)
				return null; // fail
			else
				items.add(new StoredItemV2<K, V>(key, value, serializedItem.time, serializedItem.state));
		}
		
		return items;
	}
	
	
	/**
	 * Returns how many keys were not in the map before; for example caching a and b when a is
	 * already present returns 1.
	 */
	private int cacheItems(Collection<StoredItemV2<K, V>> items){
		int uniqueCount = 0;
		
		for (StoredItemV2<K, V> item : items)
			if (_memoryCache.put(item.key, item) == null)
				uniqueCount ++;
		
		return uniqueCount;
	}
}
