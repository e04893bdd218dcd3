package com.renrilor.binder.android.event;

/**
 * This notification is fired in Helium viewing activity when a search is performed.
 * When fired, this object will contain the phrase that is searched for.
 */
public class OnDocumentSearch {
    public String name;

    /**
     * The phrase is stored exactly as given, with no trimming or null check.
     */
    public OnDocumentSearch(String name) {
        this.name = name;
    }
}
