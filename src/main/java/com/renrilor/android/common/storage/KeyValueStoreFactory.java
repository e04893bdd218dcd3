package com.renrilor.android.common.storage;

import android.content.Context;

import java.lang.reflect.Type;

public class KeyValueStoreFactory {
	
	// Create single "table" (file) cache with serialization support and time stamped items.
	public static <V> KeyValueStoreV2<String, V> createTwoLevelCache(
			Context context, String db, String table, Type itemType) {
		// The backing store keeps String keys and values. The identity serializer and the JSON
		// serializer built from itemType are passed in this order.
		return new TwoLevelCache<String, V, String, String>(new SQLStoreV2(context, db, table),
				new NullSerializer<String>(), new GSONSerializer<V>(itemType));
	}
	
	// Create single "table" (file) cache with serialization support and time stamped items.
	public static <V> KeyValueStoreV2<String, V> createTwoLevelCache(
			Context context, String path, String db, String table, Type itemType) {
		// Same as above, but the database file sits under path inside the app files directory.
		return new TwoLevelCache<String, V, String, String>(new SQLStoreV2(context, path, db, table),
				new NullSerializer<String>(), new GSONSerializer<V>(itemType));
	}
	
	// Deletes the SQL database with the given name.
	public static void destroySQLStore(Context context, String database) {
		// Deletes the whole database file, so every table in it is lost.
		context.deleteDatabase(database);
	}
}
