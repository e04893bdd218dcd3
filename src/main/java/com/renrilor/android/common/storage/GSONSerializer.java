/*
 * Converts values to and from JSON text with one shared Gson instance, using the Type given at
 * construction for both directions.
 */
package com.renrilor.android.common.storage;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GSONSerializer<T> implements Serializer<T, String> {

	private static Gson _gson = new Gson();

	private Type _type;
	
	public GSONSerializer(Type type) {
		_type = type;
	}
	
	@Override
	public String serialize(T obj) {
		return _gson.toJson(obj, _type);
	}

	@Override
	public T deserialize(String json) {
		return _gson.fromJson(json, _type);
	}

}
