package com.renrilor.binder.android.event;

/**
 * Carries no data; the event is identified by its type alone.
 */
public class OnAboutClick {
        //This class marks an event that is fired when the About button in the nav drawer is clicked
}
