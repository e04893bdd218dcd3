/*
 * Signals that a retried request gave up after too many attempts.
 */
package com.renrilor.binder.android.service;

public class TimeOutException extends Exception
{
	public TimeOutException( String message )
	{
		super(message);
	}
}
