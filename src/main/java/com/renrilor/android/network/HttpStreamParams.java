package com.renrilor.android.network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Parameters for an http operation.
 */
public class HttpStreamParams {
	
	public HttpStreamParams(String url, String method) {
		this.url = url;
		this.method = method;
		this.timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
	}
	
	public HttpStreamParams(HttpStreamParams rhs) {
		this.url = rhs.url;
		this.method = rhs.method;
		// The properties go into a new map, so adding or removing entries on one copy does not
		// reach the other. Keys and values are shared strings.
		this.requestProperties = (null == rhs.requestProperties) ? null : new HashMap<String, String>(rhs.requestProperties);
		this.timeoutSeconds = rhs.timeoutSeconds;
		this.acceptAllSslCertificates = rhs.acceptAllSslCertificates;
	}

	/**
	 * The url for this operation.
	 */
	public String url;
	/**
	 * The method for this operation.
	 */
	public String method;
	/**
	 * Name=value request properties of this request.
	 * This may be null.
	 */
	public Map<String, String> requestProperties;

	/**
	 * The timeout in seconds of this operation.
	 */
	public int timeoutSeconds;
	
	/**
	 * A convenience to get the timeout as milliseconds.
	 */
	public int timeoutMilliseconds() {
		// Example: the default 15 seconds becomes 15000 milliseconds. The result is cast back to
		// int.
		return (int)TimeUnit.MILLISECONDS.convert(timeoutSeconds, TimeUnit.SECONDS);
	}
	
	public static final int DEFAULT_TIMEOUT_SECONDS = 15;
	
	/**
	 * Whether or not we should blindly accept all SSL certificates.
	 */
	public boolean acceptAllSslCertificates;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof admits subclasses here. Subclasses add their own exact-class and extra-field
		// checks.
		if (!(o instanceof HttpStreamParams)) return false;
		HttpStreamParams rhs = (HttpStreamParams)o;
		// url and method must be non-null. Both equals and hashCode dereference them.
		if (!this.url.equals(rhs.url)) return false;
		if (!this.method.equals(rhs.method)) return false;
		// A null property map equals only another null map.
		if (null == this.requestProperties) {
			if (rhs.requestProperties != null) return false;
		} else {
			if (!this.requestProperties.equals(rhs.requestProperties)) return false;
		}
		if (this.timeoutSeconds != rhs.timeoutSeconds) return false;
		if (this.acceptAllSslCertificates != rhs.acceptAllSslCertificates) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + this.url.hashCode();
		hash = 31 * hash + this.method.hashCode();
		// A null map hashes as 0, matching equals treating two null maps as equal.
		hash = 31 * hash + (null == this.requestProperties ? 0 : this.requestProperties.hashCode());
		hash = 31 * hash + this.timeoutSeconds;
		hash = 31 * hash + (this.acceptAllSslCertificates ? 1 : 0);
		return hash;
	}
}
