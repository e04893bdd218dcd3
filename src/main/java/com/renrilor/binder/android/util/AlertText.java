package com.renrilor.binder.android.util;

/**
 * Holder for the strings that should be displayed in alert dialogs.
 */
public class AlertText {

    public final CharSequence title;
    public final CharSequence message;

    /**
     * Both fields are final, so a title and message pair cannot change once built.
     */
    public AlertText(CharSequence title, CharSequence message) {
        this.title = title;
        this.message = message;
    }
}
