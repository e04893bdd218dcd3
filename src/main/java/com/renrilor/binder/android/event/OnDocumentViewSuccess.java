package com.renrilor.binder.android.event;

/**
 * This event triggers when the webview has successfully loaded a document
 */
public class OnDocumentViewSuccess {
    public final int pageCount;

    /**
     *
     * @param pageCount number of pages of the loaded document
     */
    public OnDocumentViewSuccess(int pageCount) {
        // The page count is stored as given, with no range check.
        this.pageCount = pageCount;
    }
}
