/*
 * Carries a message describing a server reply that could not be interpreted.
 */
package com.renrilor.binder.android.service;

public class UnknownResponseException extends Exception
{
	public UnknownResponseException( String message )
	{
		super(message);
	}
}
