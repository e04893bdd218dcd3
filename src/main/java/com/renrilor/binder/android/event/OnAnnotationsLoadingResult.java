package com.renrilor.binder.android.event;

/**
 * Reports, for one document, whether saved annotations were found. Both values are fixed when the
 * event is built.
 */
public class OnAnnotationsLoadingResult {

    private final String mDocumentGuid;
    private final boolean mHasAnnotations;

    public OnAnnotationsLoadingResult(String documentGuid, boolean hasAnnotations) {
        mDocumentGuid = documentGuid;
        mHasAnnotations = hasAnnotations;
    }

    /**
     * This returns the document guid associated with this event.
     * @return The document guid.
     */
    public String getDocumentGuid(){
        return mDocumentGuid;
    }

    /**
     * This returns whether the file associated with this event has annotations or not.
     * @return True if we found the document had saved highlights and notes for this document.
     */
    public boolean hasAnnotations() {
        return mHasAnnotations;
    }
}
