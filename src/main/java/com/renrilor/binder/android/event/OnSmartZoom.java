package com.renrilor.binder.android.event;

/**
 * This event tells the helium activity that it needs to perform a smart zoom
 */
public class OnSmartZoom {
    public boolean isZoomedIn;

    /**
     *
     * @param zoom is true if we are currently zoomed into the page, and false if we are focused on
     *            fitting the entire page to the screen.
     */
    public OnSmartZoom(boolean zoom) {
        // The zoom state is stored as given, and the field stays mutable after posting.
        isZoomedIn = zoom;
    }
}
