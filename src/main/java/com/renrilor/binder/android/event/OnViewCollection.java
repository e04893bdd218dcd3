package com.renrilor.binder.android.event;

/** OnViewCollection is an event object flagged when an action requests that
 *  the app move to a new child view, or collection.
*/

public class OnViewCollection {
    /** GUID of the collection to view. */
    public final String guid;

    /** Name of the collection the app is navigating to. */
    public final String name;


    /**
     * The guid identifies the collection, and the name is carried along for display.
     */
    public OnViewCollection(final String guid, final String name) {
        this.guid = guid;
        this.name = name;
    }
}
