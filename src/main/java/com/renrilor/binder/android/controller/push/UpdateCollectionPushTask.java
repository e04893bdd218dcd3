/*
 * Pushes the edited fields of one collection, naming it by guid and sending the stored body. A
 * reply code other than SUCCESS makes resultOf return PermanentFail, so the change is not retried.
 */
package com.renrilor.binder.android.controller.push;

import com.renrilor.binder.android.rest.request.UpdateCollectionBody;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.UpdateCollectionResponse;
import com.renrilor.binder.android.util.TaskResult;

/**
 * Sends the edited name, description and colour of a collection.
 */
public class UpdateCollectionPushTask extends PushTask {
    /**
     * Both fields are non-transient, so they are written to the queue file and come back with the
     * task.
     */
    private final String mGuid;
    private final UpdateCollectionBody mBody;

    public UpdateCollectionPushTask(String guid, UpdateCollectionBody body) {
        mGuid = guid;
        mBody = body;
    }

    @Override
    protected TaskResult push() throws BaseResponse.UnexpectedCodeException {
        UpdateCollectionResponse response = mCPS.updateCollection(mGuid, mBody);
        return resultOf(response.getCode(), UpdateCollectionResponse.Code.SUCCESS);
    }
}
