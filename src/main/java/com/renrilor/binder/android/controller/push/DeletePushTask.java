/*
 * Sends to the server the deletion of items that were deleted locally. push sends the stored body,
 * and the reply counts as Success only when its code is the SUCCESS code; any other code gives
 * PermanentFail.
 */
package com.renrilor.binder.android.controller.push;

import com.renrilor.binder.android.rest.request.DeleteBody;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.DeleteResponse;
import com.renrilor.binder.android.util.TaskResult;

/**
 * Deletes items on the server that were deleted locally.
 */
public class DeletePushTask extends PushTask {
    /**
     * Kept in the queue file with the task until the push runs.
     */
    private final DeleteBody mBody;

    public DeletePushTask(DeleteBody body) {
        mBody = body;
    }

    @Override
    protected TaskResult push() throws BaseResponse.UnexpectedCodeException {
        DeleteResponse response = mCPS.delete(mBody);
        return resultOf(response.getCode(), DeleteResponse.Code.SUCCESS);
    }
}
