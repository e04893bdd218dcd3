/*
 * Marker event with no data, signalling the highlight onboarding.
 */
package com.renrilor.binder.android.event;

public class OnShowHighlightOnboarding {
    public OnShowHighlightOnboarding() {

    }
}
