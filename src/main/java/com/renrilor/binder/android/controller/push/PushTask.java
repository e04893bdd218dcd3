package com.renrilor.binder.android.controller.push;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.util.TaskResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.Task;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.inject.Inject;

import retrofit.RetrofitError;

/**
 * One local change waiting in SyncController's push queue to be sent to the server. The
 * SyncService runs {@link #execute} on a worker thread and then reads {@link #getResult()}.
 *
 * Only the non-transient fields of a task are written to the queue file; the injected members
 * are set again each time the queue hands the task out.
 */
public abstract class PushTask implements Task<Void> {

    private static final String TAG = PushTask.class.getName();

    @Inject protected transient CloudPublishingService mCPS;

    private transient TaskResult mResult;

    /**
     * Calls the server and tells how it went.
     *
     * @throws RetrofitError when the call fails
     * @throws BaseResponse.UnexpectedCodeException when the reply carries a code the response
     * class doesn't know
     */
    protected abstract TaskResult push() throws BaseResponse.UnexpectedCodeException;

    @Override
    public void execute(Void callback) {
        try {
            mResult = push();
        } catch (RetrofitError error) {
            mResult = onError(error);
        } catch (BaseResponse.UnexpectedCodeException e) {
            AppLog.e(TAG, getClass().getSimpleName() + ": unexpected response code");
            mResult = TaskResult.PermanentFail;
        }
    }

    /**
     * The result of the last {@link #execute}.
     */
    public TaskResult getResult() {
        return mResult;
    }

    /**
     * No network, or a token the server refused: the change stays queued for a later try.
     * Anything else the server refused won't succeed by trying again.
     */
    protected TaskResult onError(RetrofitError error) {
        AppLog.e(TAG, getClass().getSimpleName() + " failed: " + error.getMessage());
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return TaskResult.TemporaryFail;
        }
        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
            return TaskResult.TemporaryFail;
        }
        return TaskResult.PermanentFail;
    }

    /** A successful code gives Success; any other code means the server refused the change. */
    protected static TaskResult resultOf(BaseResponse.BaseCode code, BaseResponse.BaseCode success) {
        return code == success ? TaskResult.Success : TaskResult.PermanentFail;
    }

    /**
     * Writes a task as its class name and its fields in JSON, and reads it back as that class.
     */
    public static class Converter implements FileObjectQueue.Converter<PushTask> {
        private static final Charset UTF8 = Charset.forName("UTF-8");
        private static final String KEY_TYPE = "type";
        private static final String KEY_TASK = "task";

        private final Gson mGson = new Gson();

        @Override
        public PushTask from(byte[] bytes) throws IOException {
            JsonObject root = new JsonParser()
                    .parse(new InputStreamReader(new ByteArrayInputStream(bytes), UTF8))
                    .getAsJsonObject();
            try {
                Class<? extends PushTask> type = Class.forName(root.get(KEY_TYPE).getAsString())
                        .asSubclass(PushTask.class);
                return mGson.fromJson(root.get(KEY_TASK), type);
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }

        @Override
        public void toStream(PushTask task, OutputStream bytes) throws IOException {
            JsonObject root = new JsonObject();
            root.addProperty(KEY_TYPE, task.getClass().getName());
            root.add(KEY_TASK, mGson.toJsonTree(task));
            Writer writer = new OutputStreamWriter(bytes, UTF8);
            mGson.toJson(root, writer);
            writer.close();
        }
    }
}
