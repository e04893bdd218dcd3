/*
 * Marker event with no data, posted only for its type.
 */
package com.renrilor.binder.android.event;

public class RequestLogout {
}
