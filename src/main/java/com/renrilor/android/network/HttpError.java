package com.renrilor.android.network;

/**
 * Exception reporting the result of an http request.
 * Most of the time we won't interpret the request based on the success-fulness of it,
 * but rather, by the error itself.
 * Still, the HttpResult is available to the exceptions in case we want to.
 */
public class HttpError extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private final HttpResult _result;
	
	public HttpError(HttpResult result) {
		// The server's response message becomes the exception message. A null result throws
		// NullPointerException here.
		this(result, result.responseMessage);
	}
	public HttpError(HttpResult result, String detailMessage) {
		super(detailMessage);
		_result = result;
	}
	public HttpResult getResult() {
		return _result;
	}
}
