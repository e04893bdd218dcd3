/*
 * Declares a closeable store that maps string keys to raw bytes or Serializable objects. It offers
 * single, batch and whole-store reads that return StoredItem wrappers holding each entry's key and
 * time, plus key listing, removal and clearing.
 */
package com.renrilor.android.common.storage;

import java.io.Closeable;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface KeyValueStore extends Closeable {

	public boolean put(String key, byte[] value);
	
	public boolean put(List<Map.Entry<String, Serializable>> values);
	public boolean putObject(String key, Serializable value);
	
	public <T> StoredItem<T> getObject(String key) throws ClassCastException;
	public <T> List<StoredItem<T>> getAllObjects();
	public <T> List<StoredItem<T>> getObjects(List<String> keys);
	public List<StoredItem<byte[]>> get(List<String> keys);
	public StoredItem<byte[]> get(String key);
	public List<StoredItem<byte[]>> getAll();
	public List<String> keySet();
	public void remove(String key);
	public void clear();
	
}
