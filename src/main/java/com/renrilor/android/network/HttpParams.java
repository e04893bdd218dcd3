package com.renrilor.android.network;

import java.util.Arrays;

/**
 * Parameters for an HTTP fetch.
 */
public class HttpParams extends HttpStreamParams {

	public HttpParams(String url, String method) {
		super(url, method);
		// Whole-body fetches default to cancelling the entire request once the timeout elapses.
		// Stream parameters leave this false.
		enforceOverallTimeout = true;
	}
	
	public HttpParams(HttpParams rhs) {
		super(rhs);
		// The body array is copied, so editing either copy's body does not affect the other.
		this.body = rhs.body == null ? null : Arrays.copyOf(rhs.body, rhs.body.length);
		this.enforceOverallTimeout = rhs.enforceOverallTimeout;
	}

	public byte[] body;
	
	/**
	 * Normally, the timeoutSeconds field is used for the connection timeout,
	 * and the read timeout for every successive call to read data.
	 * If this field is set, the whole request is additionally cancelled once
	 * the timeout elapses, no matter how much data was returned.
	 */
	public boolean enforceOverallTimeout;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!super.equals(o)) return false;
		// Exact class match: an HttpParams never equals an object of any other class, even when
		// the base fields match.
		if (getClass() != o.getClass()) return false;
		HttpParams rhs = (HttpParams)o;
		//HttpStreamParams checked
		if (!Arrays.equals(this.body, rhs.body)) return false;
		if (this.enforceOverallTimeout != rhs.enforceOverallTimeout) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		hash = 31 * hash + Arrays.hashCode(this.body);
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		hash = 31 * hash + (this.enforceOverallTimeout ? 1231 : 1237);
		return hash;
	}
}
