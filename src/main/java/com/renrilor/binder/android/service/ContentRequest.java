package com.renrilor.binder.android.service;

import java.io.IOException;

/**
 * Base for one document download. Subclasses implement execute and may report progress through
 * mListener.
 */
public abstract class ContentRequest {
    interface ProgressListener {
        /**
         * Receives the guid and the running byte total so far.
         */
        public void update(String guid, int bytesDownloaded);
    }

    public enum Status {
        // The request has completed succesfully.
        SUCCESS,
        // The request failed and may be retried.
        RETRY,
        // There was a time out error when downloading the file.
        TIME_OUT,
        // There was some sort of server error when downloading the document.
        SERVER_ERROR,
        // The requested document cannot be found on the server.
        NOT_FOUND,
        // The client application is presently offline.
        OFFLINE
    }

    protected final String mGuid;

    // Optional listener notified of download progress.
    protected ProgressListener mListener;

    /**
     * This constructor is package-private, so only classes in this package can subclass.
     */
    ContentRequest(String guid) {
        mGuid = guid;
    }

    /*
     * Executes this document request.
     * @return The response describing the result of this request.
     */
    public abstract ContentResponse execute() throws IOException, UnknownResponseException;

    public String getGuid() {
        return mGuid;
    }
    // Sets the download progress listener for this document request.
    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }
}
