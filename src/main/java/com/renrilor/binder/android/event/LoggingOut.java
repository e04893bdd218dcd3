/*
 * Event carrying the user id and the stored account of the session that is being logged out.
 */
package com.renrilor.binder.android.event;

public class LoggingOut {
    public final String userId;
    public final String storedAccount;

    public LoggingOut(final String userId, final String storedAccount) {
        this.userId        = userId;
        this.storedAccount = storedAccount;
    }
}
