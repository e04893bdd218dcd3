package com.renrilor.binder.android.notification;

/**
 * Defines the type of a notification.
 */
public enum NotificationType {
    /**
     * Reordering the constants changes their ordinal() values.
     */
    ImportCopying,
    ImportCopiesFailed,
    ImportUploading,
    ImportUploadsComplete,
    ImportUploadsFailed,
    ImportCreatesFailedNoQuota,
    ImportNewDocumentsReady
}
