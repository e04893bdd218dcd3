package com.renrilor.binder.android.event;

/**
 * OnViewSettings is an event object flagged when an action requests that
 * the app move to the Settings view.
 */
public class OnViewSettings {
}
