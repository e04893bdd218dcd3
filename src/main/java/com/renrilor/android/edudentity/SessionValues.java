/*
 * Pairs a session id and key. fromJson fills both through Gson by exact field name, while the
 * constructor sets them directly.
 */
package com.renrilor.android.edudentity;

import com.google.gson.Gson;

public class SessionValues {

	public String SessionId;
	public String SessionKey;
	
	public static SessionValues fromJson(String jsonStr) {
		return new Gson().fromJson(jsonStr, SessionValues.class);
	}
	
	public SessionValues(String id, String key) {
		SessionId = id;
		SessionKey = key;
	}
	
}
