package com.renrilor.binder.android.importing;

/**
 * Status of an Upload Operation, with whether the operation should be retried.
 */
public enum UploadStatus
{
    // upload successful, should not retry
    Success(false),
    // network error, should retry
    NetworkError(true),
    // LMS quota hit, should retry
    NoQuota(true),
    // Create topic failed due to quota, should not retry
    CreateFailedNoQuota(false),
    // Server error, should not retry
    ServerError(false),
    // Upload was cancelled, should not retry
    Cancelled(false);

    /**
     * Only NetworkError and NoQuota set this flag.
     */
    public final boolean shouldRetry;

    UploadStatus(boolean shouldRetry) { this.shouldRetry = shouldRetry; }
}
