package com.renrilor.binder.android.rest;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.renrilor.android.network.HttpError;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.rest.data.ContentModule;
import com.renrilor.binder.android.rest.request.TableOfContentsCall;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the content modules of a single org unit; orgUnitId is fixed at construction, so another
 * unit needs a new loader.
 */
public class TableOfContentsLoader extends AsyncTaskLoader<TableOfContentsLoader.Result> {

    private long orgUnitId;

    /* The most recent result of this Loader */
    private Result mData;

    private SampleObserver mObserver;


    public TableOfContentsLoader(Context context, long orgUnitId) {
        super(context);
        this.orgUnitId = orgUnitId;
    }


    /* Runs on a worker thread */
    @Override
    public Result loadInBackground() {
        try {
            // IOException and HttpError become a failure Result carrying a status; other
            // exceptions still propagate.
            return Result.success(new TableOfContentsCall(getContext()).execute(orgUnitId));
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
        if (isReset()) {
            // The Loader has been reset; ignore the result and return
            releaseResources(data);
            return;
        }

        Result oldData = mData;
        mData = data;

        // The new result is delivered before the old one is released, so the client never holds
        // released data.
        if (isStarted()) {
            // If the Loader is in a started state, deliver the result to
            // the client.
            super.deliverResult(data);
        }

        // At this point, we can release the old data. We need to keep it
        // around if the Loader is in a stopped state.
        if (oldData != null && oldData != data) {
            // Skipped when the same cached instance is delivered again from onStartLoading.
            releaseResources(oldData);
        }
    }


    @Override
    protected void onStartLoading() {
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

        // At this point we can release the resources associated with mData if needed
        if (mData != null) {
            // Released before the reference is cleared, since afterwards nothing can reach it.
            releaseResources(mData);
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
        // A cancelled result is never delivered, so it is released here.
        releaseResources(data);
    }


    // Releases any resources held by the given result; there is nothing to release at present
    private void releaseResources(Result data) {
    }


    /**
     * Placeholder observer for data changes; it does not monitor anything.
     */
    private static class SampleObserver {}


    /**
     * A class wrapping the status and result (if any) of the request
     */
    public static class Result {
        private final ArrayList<ContentModule> modules;

        public final Status status;

        private Result(final Status status, final ArrayList<ContentModule> modules) {
            this.status = status;
            // The list is copied on the way in; failures pass null and keep it null.
            this.modules = (modules != null) ? new ArrayList<>(modules) : null;
        }

        public static Result success(final ArrayList<ContentModule> modules) {
            return new Result(Status.Success, modules);
        }

        public static Result failure(final Status status) {
            return new Result(status, null);
        }

        /**
         * Failure results hold a null list, so check status before calling.
         */
        public ArrayList<ContentModule> getModules() {
            // Copy the list so that no changes can affect the loader
            return new ArrayList<>(modules);
        }
    }


    /**
     * The different states of completion for the network request.
     */
    public enum Status {

        /**
         * Each status selects the message shown when the module list is empty.
         */
        Success (R.string.toc_empty_message_success),
        NetworkError (R.string.toc_empty_message_network_error),
        ServerError (R.string.toc_empty_message_server_error);

        public final int emptyMessageResId;

        private Status(final int modulesEmptyMessageResId) {
            this.emptyMessageResId = modulesEmptyMessageResId;
        }
    }
}
