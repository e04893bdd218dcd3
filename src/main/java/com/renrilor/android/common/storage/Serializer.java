/*
 * Converts values of type T to a stored form S and back.
 */
package com.renrilor.android.common.storage;

public interface Serializer<T, S> {
	public S serialize(T type);
	public T deserialize(S type);
}
