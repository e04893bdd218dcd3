/*
 * Stand-in for the device-services library's ConnectionResult (com.google.android.gms.common):
 * only the status code that the app compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    /** The device services are present and usable. */
    public static final int SUCCESS = 0;
}
