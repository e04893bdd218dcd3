package com.renrilor.binder.android.event;

/**
 * OnViewLicenses is an event object flagged when an action requests that
 * the app move to the licenses view.
 */
public class OnViewLicenses {
}
