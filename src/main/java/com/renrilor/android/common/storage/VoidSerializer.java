package com.renrilor.android.common.storage;

/**
 * A serializer that always serializes/deserializes to empty strings
 * or nulls. Used to associate Void keys with empty payloads.
 */
public class VoidSerializer implements Serializer<Void, String> {
		
	/**
	 * Void keys carry no data: every key serializes to "" and deserializes to null.
	 */
	private static VoidSerializer _instance = new VoidSerializer();
	
	
	public static VoidSerializer instance(){
		return _instance;
	}
	
	
	@Override
	public Void deserialize(String serialized) { return null; }

	@Override
	public String serialize(Void key) { return ""; }
}
