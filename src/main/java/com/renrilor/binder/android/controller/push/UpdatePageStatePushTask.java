/*
 * Sends the last page read of one document, naming the document by guid. PushTask.resultOf maps
 * the reply's code to Success or PermanentFail, and PushTask handles the call's errors.
 */
package com.renrilor.binder.android.controller.push;

import com.renrilor.binder.android.rest.request.UpdatePageStateBody;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.UpdatePageStateResponse;
import com.renrilor.binder.android.util.TaskResult;

/**
 * Sends the last page read of a document.
 */
public class UpdatePageStatePushTask extends PushTask {
    /**
     * Written to the queue file together with the body, so the document's update outlives a
     * restart while it waits in the queue.
     */
    private final String mGuid;
    private final UpdatePageStateBody mBody;

    public UpdatePageStatePushTask(String guid, UpdatePageStateBody body) {
        mGuid = guid;
        mBody = body;
    }

    @Override
    protected TaskResult push() throws BaseResponse.UnexpectedCodeException {
        UpdatePageStateResponse response = mCPS.updatePageState(mGuid, mBody);
        return resultOf(response.getCode(), BaseResponse.Code.SUCCESS);
    }
}
