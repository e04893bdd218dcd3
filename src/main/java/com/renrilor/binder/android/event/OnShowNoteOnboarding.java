/*
 * Marker event with no data, signalling the note onboarding.
 */
package com.renrilor.binder.android.event;

public class OnShowNoteOnboarding {
    public OnShowNoteOnboarding() {

    }
}
