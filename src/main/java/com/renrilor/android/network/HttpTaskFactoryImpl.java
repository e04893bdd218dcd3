/*
 * Eagerly created singleton that returns a new HttpTaskImpl or HttpStreamTaskImpl on each call,
 * passing the params through unchanged.
 */
package com.renrilor.android.network;

/**
 * A factory for launching an http request.
 */
public class HttpTaskFactoryImpl implements HttpTaskFactory {

	private static final HttpTaskFactoryImpl _instance = new HttpTaskFactoryImpl();
	
	public static synchronized HttpTaskFactoryImpl instance() {
		return _instance;
	}
	
	private HttpTaskFactoryImpl() {
		
	}
	
	public HttpTask createHttpTask(HttpParams params) {
		return new HttpTaskImpl(params);
	}
	public HttpStreamTask createHttpStreamTask(HttpStreamParams params) {
		return new HttpStreamTaskImpl(params);
	}
}
