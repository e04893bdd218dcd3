/*
 * Immutable carrier for a single URL, set once by the constructor.
 */
package com.renrilor.binder.android.importing.events;

public class LmsLoginEvent {

    public final String url;

    public LmsLoginEvent(final String url) {
        this.url = url;
    }
}
