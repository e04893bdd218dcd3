package com.renrilor.binder.android.event;

import com.renrilor.binder.android.data.Contract;

/**
 * This an event object triggered when there is a call to view a document
 * that we find is not in the correct state.
 */
public class OnViewDocumentNotReady {

    public final Contract.Content.DocumentState documentState;

    public OnViewDocumentNotReady(Contract.Content.DocumentState state) {
        // Holds the state that prevented viewing, so listeners can tell which case applies.
        this.documentState = state;
    }
}
