/*
 * Extends KeyValueStore with calls that seed stored bytes or objects and clear cached entries.
 */
package com.renrilor.android.common.storage;

import java.io.Serializable;

public interface KeyValueStoreCache extends KeyValueStore {

	public boolean add(String key, StoredItem<byte[]> value);
	public boolean addCache(String key, StoredItem<Serializable> value);
	public void clearCache();
	
}
