package com.renrilor.binder.android.event;

/**
 * This notification fires when we wish to leave the document reading view to another activity
 */
public class OnDocumentBackClick {
    String name;

    /**
     * The name is kept as given, and the field can be read only within this package.
     */
    public OnDocumentBackClick(final String name) {
        this.name = name;
    }
}
