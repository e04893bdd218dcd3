package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.importing.UploadStatus;

/**
 * Posted when the document-creation portion of a file upload completes.
 */
public class OnDocumentCreationExecuted {

    /**
     * Whether the operation succeeded, and if not, whether it's a client or server problem.
     */
    public final UploadStatus status;

    /**
     * The Binder document GUID.
     */
    public final String documentGuid;

    /**
     * The document's name.
     */
    public final String name;

    /**
     * The document's MIME type.
     */
    public final String mimeType;

    /**
     * The document's size, in bytes.
     */
    public final long sizeInBytes;

    /**
     * The document's parent collection GUID.
     */
    public final String parentGuid;

    /**
     * The amount of time, in milliseconds, it took to upload the document.
     */
    public final long durationMillis;

    /**
     * status comes first here but fourth in UploadCompleteEvent. The four String parameters share
     * a type, so putting documentGuid, name, mimeType or parentGuid in the wrong slot still
     * compiles.
     */
    public OnDocumentCreationExecuted(
            final UploadStatus status,
            final String documentGuid,
            final String name,
            final String mimeType,
            final long sizeInBytes,
            final String parentGuid,
            final long durationMillis) {
        this.status = status;
        this.documentGuid = documentGuid;
        this.name = name;
        this.mimeType = mimeType;
        this.sizeInBytes = sizeInBytes;
        this.parentGuid = parentGuid;
        this.durationMillis = durationMillis;
    }
}
