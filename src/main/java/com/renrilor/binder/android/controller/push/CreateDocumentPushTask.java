/*
 * Creates the server record for an imported file and reports the outcome on the bus. execute wraps
 * PushTask's run, times it and turns the task result into an upload status: Success stays Success,
 * TemporaryFail becomes NetworkError, and any other result becomes CreateFailedNoQuota when push
 * saw the quota code, or ServerError otherwise. The document fields are written to the queue file,
 * while the bus and the quota flag are transient and are rebuilt or reset for each run.
 */
package com.renrilor.binder.android.controller.push;

import com.renrilor.binder.android.importing.UploadStatus;
import com.renrilor.binder.android.importing.events.OnDocumentCreationExecuted;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.CreateDocumentResponse;
import com.renrilor.binder.android.util.TaskResult;
import com.renrilor.binder.android.util.ThreadAwareBus;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import retrofit.mime.TypedString;

/**
 * Creates on the server the document record of an imported file. Whatever the outcome, it posts
 * {@link OnDocumentCreationExecuted}: on success ImportController then uploads the file.
 */
public class CreateDocumentPushTask extends PushTask {
    private final String mGuid;
    private final String mName;
    private final String mMimeType;
    private final long mSizeInBytes;
    private final String mParentGuid;
    private final String[] mTags;

    /**
     * Transient, so Gson leaves it out of the queue file; it has to be injected again before
     * execute posts on it.
     */
    @Inject protected transient ThreadAwareBus mBus;

    /** Set by the last run when the server refused the document for lack of quota. */
    private transient boolean mQuotaExceeded;

    public CreateDocumentPushTask(String guid, String name, String mimeType, long sizeInBytes,
                                  String parentGuid, String[] tags) {
        mGuid = guid;
        mName = name;
        mMimeType = mimeType;
        mSizeInBytes = sizeInBytes;
        mParentGuid = parentGuid;
        mTags = tags;
    }

    @Override
    public void execute(Void callback) {
        long startNanos = System.nanoTime();
        super.execute(callback);
        // Measures the whole server call, including error handling. The conversion truncates, so
        // 1,999,999 ns gives 1 ms.
        long durationMillis = TimeUnit.MILLISECONDS.convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);

        UploadStatus status;
        switch (getResult()) {
            case Success:
                status = UploadStatus.Success;
                break;
            // PushTask.onError returns TemporaryFail for both a network failure and a 401 reply,
            // and both are reported here as NetworkError.
            case TemporaryFail:
                status = UploadStatus.NetworkError;
                break;
            default:
                // Reached for PermanentFail, which covers a refusing code, an unknown code or any
                // other RetrofitError; only the quota code read by push selects the no-quota
                // status.
                status = mQuotaExceeded ? UploadStatus.CreateFailedNoQuota : UploadStatus.ServerError;
                break;
        }
        mBus.post(new OnDocumentCreationExecuted(status, mGuid, mName, mMimeType, mSizeInBytes,
                mParentGuid, durationMillis));
    }

    @Override
    protected TaskResult push() throws BaseResponse.UnexpectedCodeException {
        // Cleared first so that a flag left by an earlier run cannot outlive that run. If the call
        // throws, the flag stays false and the outcome maps to NetworkError or ServerError.
        mQuotaExceeded = false;
        CreateDocumentResponse response = mCPS.createDocument(
                new TypedString(mGuid),
                new TypedString(mName),
                new TypedString(mMimeType),
                // A document at the top level is sent without a collection.
                mParentGuid != null ? new TypedString(mParentGuid) : null,
                new TypedString("true"),
                // No expiry.
                new TypedString("0"),
                new CloudPublishingService.DocumentMetaData(mTags));
        CreateDocumentResponse.Code code = response.getCode();
        // Set before resultOf, which reports every refusal as PermanentFail, so that execute can
        // still tell a quota refusal from the others.
        mQuotaExceeded = code == CreateDocumentResponse.Code.QUOTA_EXCEEDED;
        return resultOf(code, CreateDocumentResponse.Code.SUCCESS);
    }
}
