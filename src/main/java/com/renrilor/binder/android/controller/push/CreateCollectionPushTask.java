/*
 * Pushes one collection that was created locally to the server. push sends the stored request
 * body, and PushTask.resultOf maps the reply's code to Success only when it is the SUCCESS code;
 * any other code gives PermanentFail.
 */
package com.renrilor.binder.android.controller.push;

import com.renrilor.binder.android.rest.request.CreateCollectionBody;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.CreateCollectionResponse;
import com.renrilor.binder.android.util.TaskResult;

/**
 * Creates on the server a collection that was created locally.
 */
public class CreateCollectionPushTask extends PushTask {
    /**
     * Not transient, so it is written to the queue file with the task and survives until the push
     * runs.
     */
    private final CreateCollectionBody mBody;

    public CreateCollectionPushTask(CreateCollectionBody body) {
        mBody = body;
    }

    @Override
    protected TaskResult push() throws BaseResponse.UnexpectedCodeException {
        CreateCollectionResponse response = mCPS.createCollection(mBody);
        return resultOf(response.getCode(), CreateCollectionResponse.Code.SUCCESS);
    }
}
