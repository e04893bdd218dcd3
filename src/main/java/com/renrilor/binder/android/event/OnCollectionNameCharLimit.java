package com.renrilor.binder.android.event;

/**
 * OnCollectionNameCharLimit is an event object that is used for notifying listeners that a
 * text edit box has reached its character limit for the length of a name.
 * This object has information about the name.
 */
public class OnCollectionNameCharLimit {
    /**
     * Both values are fixed once the event is built; name is the edit box text at the moment of
     * firing.
     */
    public final String guid;
    public final String name;

    /**
     *
     * @param guid  The GUID of the collection that is having it's name edited.
     * @param name  The text of the edit box in the listener.
     */
    public OnCollectionNameCharLimit(final String guid, final String name) {
        this.guid = guid;
        this.name = name;
    }
}
