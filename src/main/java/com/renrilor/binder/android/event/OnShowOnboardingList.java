package com.renrilor.binder.android.event;

/**
 * Event that gets flagged when we have successfully interacted with one of the onboarding slides
 */
public class OnShowOnboardingList {
    /**
     * Carries no data; the event is identified by its type alone.
     */
    public OnShowOnboardingList() {

    }
}
