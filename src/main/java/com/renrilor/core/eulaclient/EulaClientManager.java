package com.renrilor.core.eulaclient;

import android.content.Context;

/**
 * This class holds a shared {@link EulaClient}
 * so both the service and any fragments can access it while synchronizing
 * State and passing down responses properly.
 * 
 * Fragments can obtain a handle to the client using {@link #getEulaClient()}
 */
public class EulaClientManager {
	/**
	 * One shared client per process. Every access goes through methods synchronized on this class.
	 */
	private static EulaClient _eulaClient;
	
	/**
	 * Create a new Eula client. 
	 */
	synchronized public static void init(Context context, String serviceUrl, String appId, int[] appVersion, String platform, String deviceId, String eulaText, String eulaEffectiveDate, String locale) {
		if (_eulaClient != null) {
			throw new IllegalStateException("Eula client already initialized");
		}
		
		// At least two components are required. For example, {2, 9, 10} is accepted and {3} is
		// rejected.
		if (appVersion.length < 2) {
			throw new IllegalArgumentException("appVersion must have at least 2 . components (e.g. 1.0, 1.5.15, 2.9.10.245, etc");
		}
		
		EulaService eula = new EulaService(context, serviceUrl, appId, appVersion, platform, deviceId, locale);
		
		String appVersionString = appVersionStringFromComponents(appVersion);
		
		_eulaClient = new EulaClientImpl(context, eula, appId, appVersionString, platform, deviceId, eulaText, eulaEffectiveDate);
	}
	
	/**
	 * An optional init function to inject an existing client
	 */
	synchronized public static void init(EulaClient eulaClient) {
		// Unlike the other init, this replaces an existing client without complaint. Passing null
		// makes getEulaClient throw again.
		_eulaClient = eulaClient;
	}
	
	/**
	 * Joins components with dots; for example, {1, 5, 15} becomes "1.5.15".
	 */
	private static String appVersionStringFromComponents(int[] appVersion) {
		StringBuilder version = new StringBuilder();
		boolean firstComponent = true;
		for(int component : appVersion) {
			if (!firstComponent) {
				version.append('.');
			}
			
			version.append(component);
			
			firstComponent = false;
		}
		return version.toString();
	}
	
	synchronized public static EulaClient getEulaClient() {
		if (_eulaClient == null) {
			throw new IllegalStateException("Eula client not initialized");
		}
		return _eulaClient;
	}
}
