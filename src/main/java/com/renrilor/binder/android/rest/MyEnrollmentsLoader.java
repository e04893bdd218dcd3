package com.renrilor.binder.android.rest;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.renrilor.android.network.HttpError;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.rest.data.MyOrgUnitInfo;
import com.renrilor.binder.android.rest.request.MyEnrollmentsCall;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the user's enrollments on a worker thread and keeps the last Result, so a restarted loader
 * shows it without making a new request.
 */
public class MyEnrollmentsLoader extends AsyncTaskLoader<MyEnrollmentsLoader.Result> {

    /* The most recent result of this Loader */
    private Result mData;

    private SampleObserver mObserver;


    public MyEnrollmentsLoader(Context context) {
        super(context);
    }


    /* Runs on a worker thread */
    @Override
    public Result loadInBackground() {
        try {
            // IOException and HttpError are turned into a failure Result, so the client always
            // gets a Result with a status; other exceptions still propagate.
            return Result.success(new MyEnrollmentsCall(getContext()).execute());
        }
        // On network exception (or server error), return failure so that
        // a matching message can appear on screen.
        catch (IOException e) {
            return Result.failure(Status.NetworkError);
        }
        catch (HttpError ex) {
            return Result.failure(Status.ServerError);
        }
    }

    @Override
    public void deliverResult(Result data) {
        // A result that arrives after reset is neither cached nor delivered.
        if (isReset()) {
            // The Loader has been reset; ignore the result and return
            return;
        }

        Result oldData = mData;
        // The result is cached even while stopped, so the next onStartLoading delivers it at once.
        mData = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the result to
            // the client.
            super.deliverResult(data);
        }
    }


    @Override
    protected void onStartLoading() {
        // The cached result is shown first; a reload may still follow in the same call.
        if (mData != null) {
            // If there is a result available, immediately deliver it.
            deliverResult(mData);
        }

        if (mObserver == null) {
            // If there is no observer set to monitor changes, create one.
            mObserver = new SampleObserver();
        }

        // This if statement answers the question, has something changed
        // since the last time this Loader fired
        if (takeContentChanged() || mData == null) {
            // If something has changed (the data), or if there is nothing
            // available yet (mData == null), then a fresh LOAD is needed
            forceLoad();
        }
    }


    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        super.cancelLoad();
    }


    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can drop the data
        if (mData != null) {
            // With the cache cleared, the next start always runs forceLoad().
            mData = null;
        }

        // After onReset() is called, isReset() will return true and onStartLoading()
        // may be called again. Therefore, stop monitoring for changes to the data.
        if (mObserver != null) {
            mObserver = null;
        }
    }


    @Override
    public void onCanceled(Result data) {
        super.onCanceled(data);
    }


    /**
     * Placeholder observer for data changes; it does not monitor anything.
     */
    private static class SampleObserver {

    }


    /**
     * A class wrapping the status and result (if any) of the request
     */
    public static class Result {

        private final ArrayList<MyOrgUnitInfo> enrollments;

        public final Status status;

        private Result(final Status status, final ArrayList<MyOrgUnitInfo> enrollments) {
            this.status = status;
            // The list is copied on the way in; failures pass null and keep it null.
            this.enrollments = (enrollments != null) ? new ArrayList<>(enrollments) : null;
        }

        public static Result success(final ArrayList<MyOrgUnitInfo> enrollments) {
            return new Result(Status.Success, enrollments);
        }

        public static Result failure(final Status status) {
            return new Result(status, null);
        }

        /**
         * Failure results hold a null list, so check status before calling.
         */
        public ArrayList<MyOrgUnitInfo> getEnrollments() {
            // Copy the list so that no changes can affect the loader
            return new ArrayList<>(enrollments);
        }
    }

    /**
     * Each status selects the message shown when the list is empty, so an empty list after Success
     * reads differently from a failure.
     */
    public enum Status {

        Success (R.string.enrollments_empty_message_success),
        NetworkError(R.string.enrollments_empty_message_network_error),
        ServerError(R.string.enrollments_empty_message_server_error);

        public final int emptyMessageResId;

        private Status(final int dataEmptyMessageResId) {
            this.emptyMessageResId = dataEmptyMessageResId;
        }
    }
}
