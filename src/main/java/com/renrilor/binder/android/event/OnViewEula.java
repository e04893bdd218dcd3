package com.renrilor.binder.android.event;

/**
 * OnViewEula is an event object flagged when an action requests that
 * the app move to the EULA view.
 */
public class OnViewEula {
}
