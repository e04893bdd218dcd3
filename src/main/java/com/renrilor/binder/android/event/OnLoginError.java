/*
 * Event carrying the message text of a failed login.
 */
package com.renrilor.binder.android.event;

public class OnLoginError {

    public final String message;

    public OnLoginError(final String message) {
        this.message = message;
    }
}
