package com.renrilor.binder.android.controller.push;

import com.renrilor.binder.android.rest.request.MoveBody;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.MoveResponse;
import com.renrilor.binder.android.util.TaskResult;

/**
 * Moves items into another collection on the server. If any item can't be moved the whole task
 * fails for good, and the forced fetch that follows brings back where the server keeps them.
 */
public class MovePushTask extends PushTask {
    private final MoveBody mBody;

    public MovePushTask(MoveBody body) {
        mBody = body;
    }

    @Override
    protected TaskResult push() throws BaseResponse.UnexpectedCodeException {
        MoveResponse response = mCPS.move(mBody);
        return resultOf(response.getCode(), MoveResponse.Code.SUCCESS);
    }
}
