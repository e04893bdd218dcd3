/*
 * Carries the status code, status message and header map of an HTTP response as public fields. The
 * copy constructor copies deeply, and equals and hashCode compare by value, with null fields
 * matched to null and hashed as 0.
 */
package com.renrilor.android.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of an http request.
 */
public class HttpStreamResult {

	public HttpStreamResult() {
		
	}
	public HttpStreamResult(HttpStreamResult rhs) {
		this.responseCode = rhs.responseCode;
		this.responseMessage = rhs.responseMessage;
		this.responseHeaders = null;
		if (null != rhs.responseHeaders) {
			// Each header's value list is copied too, so changing a list in the copy leaves rhs
			// untouched.
			this.responseHeaders = new HashMap<String, List<String>>(rhs.responseHeaders.size());
			for(Map.Entry<String, List<String>> entry : rhs.responseHeaders.entrySet()) {
				this.responseHeaders.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
			}
		}
	}

	public int responseCode;
	public String responseMessage;
	public Map<String, List<String>> responseHeaders;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof HttpStreamResult)) return false;
		HttpStreamResult rhs = (HttpStreamResult)o;
		if (this.responseCode != rhs.responseCode) return false;
		if (null == this.responseMessage) {
			if (rhs.responseMessage != null) return false;
		} else {
			if (!this.responseMessage.equals(rhs.responseMessage)) return false;
		}
		if (null == this.responseHeaders) {
			if (rhs.responseHeaders != null) return false;
		} else {
			if (!this.responseHeaders.equals(rhs.responseHeaders)) return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Starts at 17 and folds each field in with a factor of 31, over the same fields that
		// equals compares, so equal results hash alike.
		int hash = 17;
		hash = 31 * hash + this.responseCode;
		hash = 31 * hash + (null == this.responseMessage ? 0 : this.responseMessage.hashCode());
		hash = 31 * hash + (null == this.responseHeaders ? 0 : this.responseHeaders.hashCode());
		return hash;
	}
}
