package com.renrilor.binder.android.event;

/**
 * This event is triggered from an activity when it is being opened and closed. It also carries
 * the orientation of a page (portrait or landscape).
 */
public class OnOpenAndCloseActivity {
    /**
     * All three fields are public and mutable. Their values are taken from the constructor without
     * checks, and orientation is stored as the raw int.
     */
    public boolean isOpen;
    public int orientation;
    public String className;


    /**
     * Event is broadcast when a class is opened or destroyed
     * @param isOpen Determines if the activity is opening (true) or shutting down (false)
     * @param orientation The orientation of the activity that is open.
     * @param className The name of the class that is triggering the event.
     */
    public OnOpenAndCloseActivity(boolean isOpen, int orientation, String className) {
        this.isOpen = isOpen;
        this.orientation = orientation;
        this.className = className;
    }
}
