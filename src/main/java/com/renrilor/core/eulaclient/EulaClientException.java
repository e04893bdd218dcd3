package com.renrilor.core.eulaclient;

/**
 * A checked exception for errors in the EULA client.
 */
public class EulaClientException extends Exception {

	/**
	 * Kept fixed so the serialized form stays compatible when this class changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * @param message - describes the error that occurred
	 */
	public EulaClientException(String message) {
		super(message);
	}

}
