package com.renrilor.binder.android.event;

/**  OnViewAbout is an event object flagged when an action requests that
 *  the app move to the About view.
 */

public class OnViewAbout {
}
