/*
 * Checked exception that carries an integer connection result code for the caller to inspect.
 */
package com.renrilor.binder.android.gcm;

public class GooglePlayServicesException extends Exception
{
	public final int connectionResult;
	
	public GooglePlayServicesException(int connectionResult)
	{
		super();
		this.connectionResult = connectionResult;
	}
}
