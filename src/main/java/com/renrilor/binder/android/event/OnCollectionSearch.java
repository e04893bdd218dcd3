package com.renrilor.binder.android.event;

/**
 * Carries no data; the event is identified by its type alone.
 */
public class OnCollectionSearch {

    //This event is fired when the person preforms a search on the collection page.

    public OnCollectionSearch() {

    }
}
