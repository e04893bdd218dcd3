/*
 * Carries a message naming a document that could not be identified.
 */
package com.renrilor.binder.android.service;

public class UnknownDocumentException extends Exception
{
	public UnknownDocumentException(String message)
	{
		super(message);
	}
}
