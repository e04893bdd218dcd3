/*
 * Returns its argument unchanged in both directions, as an identity serializer.
 */
package com.renrilor.android.common.storage;

public class NullSerializer<T> implements Serializer<T, T> {
	
	@Override
	public T serialize(T type) { return type; }
	@Override
	public T deserialize(T type) { return type; }

}
