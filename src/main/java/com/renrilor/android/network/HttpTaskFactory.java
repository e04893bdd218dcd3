package com.renrilor.android.network;

/**
 * A factory for launching an http request.
 */
public interface HttpTaskFactory {
	/**
	 * Creates a task whose whole response body is collected into the result.
	 */
	HttpTask createHttpTask(HttpParams params);
	/**
	 * Creates a task whose bodies pass through callbacks.
	 */
	HttpStreamTask createHttpStreamTask(HttpStreamParams params);
}
