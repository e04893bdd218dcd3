/*
 * Holds a complete HTTP response: the status, message and headers from HttpStreamResult plus the
 * whole body as bytes. Copying and value equality both take the body into account.
 */
package com.renrilor.android.network;

import java.util.Arrays;

/**
 * The result of an http request.
 */
public class HttpResult extends HttpStreamResult {

	public HttpResult() {
	}
	public HttpResult(HttpResult rhs) {
		super(rhs);
		// The body array is copied so that the two results do not share it; a null body stays
		// null.
		this.responseBody = rhs.responseBody == null ? null : Arrays.copyOf(rhs.responseBody, rhs.responseBody.length);
	}
	public HttpResult(HttpStreamResult result, byte[] body) {
		super(result);
		this.responseBody = body;
	}
	public byte[] responseBody;
	
	@Override
	public boolean equals(Object o) {
		if (null == o) return false;
		if (this == o) return true;
		if (!super.equals(o)) return false;
		if (getClass() != o.getClass()) return false;
		HttpResult rhs = (HttpResult)o;
		//HttpStreamResult checked
		if (!Arrays.equals(this.responseBody, rhs.responseBody)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		hash = 31 * hash + Arrays.hashCode(this.responseBody);
		return hash;
	}
}
