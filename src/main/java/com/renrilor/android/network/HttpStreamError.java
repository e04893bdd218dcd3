package com.renrilor.android.network;

/**
 * Exception reporting the result of an http request.
 * Most of the time we won't interpret the request based on the success-fulness of it,
 * but rather, by the error itself.
 * Still, the HttpStreamResult is available to the exceptions in case we want to.
 */
public class HttpStreamError extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private final HttpStreamResult _result;
	
	public HttpStreamError(HttpStreamResult result) {
		// The server's response message becomes the exception message. A null result throws
		// NullPointerException here.
		this(result, result.responseMessage);
	}
	public HttpStreamError(HttpStreamResult result, String detailMessage) {
		super(detailMessage);
		_result = result;
	}
	public HttpStreamResult getResult() {
		return _result;
	}
}
