/*
 * Read-only holder for one integer service id; nothing here assigns it.
 */
package com.renrilor.android.edudentity;

public class ServiceIdResponse {

	private int ServiceId;

	public int getServiceId() {
		return ServiceId;
	}
	
}
