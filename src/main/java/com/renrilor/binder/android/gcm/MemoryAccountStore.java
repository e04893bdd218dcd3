/*
 * AccountStore that keeps its value only in memory, starting from the given value; every accessor
 * is synchronized and clear sets the value to null.
 */
package com.renrilor.binder.android.gcm;

import com.renrilor.android.common.authprovider.AccountStore;

public class MemoryAccountStore implements AccountStore
{
	private String _value;
	
	public MemoryAccountStore(String initialValue)
	{
		super();
		_value = initialValue;
	}
	
	public synchronized String retrieve() {
		return _value;
	}

	public synchronized void store(String newValue) {
		_value = newValue;
	}

	@Override
	public synchronized void clear() {
		_value = null;
	}
}
