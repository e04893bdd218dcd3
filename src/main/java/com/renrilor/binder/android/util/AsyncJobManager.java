package com.renrilor.binder.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.event.OnAsyncJobComplete;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Handles executing jobs passed as a runnable and returning a result to the
 * calling thread (ideally the main/only UI thread).
 */
public class AsyncJobManager<RESULT> {

    /**
     * Conceptually similar to android.os.AsyncTask, but simplified.
     */
    public interface Job<RESULT> {
        RESULT execute();
    }
    
    private static final String TAG = AsyncJobManager.class.getName();
    /**
     * Bound to the main looper, so job results posted from worker threads are handled on the UI
     * thread.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
    
    @Inject protected ThreadAwareBus _eventBus;
    
    private final String _label;
    private final IncrementingID _jobId;
    /**
     * Key with a null value means executing, a non-null value means complete, and no key means
     * unknown, cancelled or already retrieved. A job whose result is null therefore reports
     * Executing until it is cancelled or retrieved.
     */
    private final HashMap<Long, RESULT> _jobResults;
    
    /**
     * Manages the execution and responses to several Jobs.
     * 
     * @param context An instance of a Context that is view, service or application
     *                (does not have to be the latter). This will be used to store
     *                information required to manage event handlers.
     * @param label Identifys this job manger (to be sent with with the job complete event).
     */
    public AsyncJobManager(Context context, String label) {
        _jobResults = new HashMap<>();
        _label = label;
        // Ids persist per label in shared preferences, so they keep increasing across restarts.
        // Managers with the same label share one sequence.
        _jobId = new IncrementingID(context, TAG + "." + label + ".JOB_ID");

        // Fills _eventBus. It must be set before any job completes, because onJobComplete posts to
        // it.
        BinderApplication.get(context)
                         .getObjectGraph()
                         .inject(this);
    }
    
    /**
     * Get the label identifies the job.
     */
    public String getLabel() {
        return _label;
    }
    
    /**
     * Defines the current status of a submitted job.
     */
    public enum JobStatus {

        /**
         * The job id provided is unknown.
         */
        NotStarted,

        /**
         * Executing job on a worker thread.
         */
        Executing,

        /**
         * Job has completed, but result has yet to be retrieved.
         */
        Complete
    }
    
    /**
     * Schedules some work to be executed on a worker thread.
     */
    public long startJob(final Job<RESULT> job) {
        ThreadUtils.enforceMainThread();
        final long newJobId = _jobId.getNextId();
        // The id is registered as executing before the thread starts, so onJobComplete finds the
        // key even if the job finishes immediately.
        _jobResults.put(newJobId, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                executeJob(job, newJobId);
            }
        }).start();
        return newJobId;
    }
    
    /**
     * Retrieves the status of an existing job, or determines that the given jobId is unknown.
     */
    public JobStatus getJobStatus(long jobId) {
        ThreadUtils.enforceMainThread();
        if(_jobResults.containsKey(jobId)) {
            RESULT result = _jobResults.get(jobId);
            if(result != null) {
                return JobStatus.Complete;
            }
            else {
                return JobStatus.Executing;
            }
        }
        else {
            return JobStatus.NotStarted;
        }
    }
    
    /**
     * Once a job are been completed, this can be used to obtain the result, or determine
     * that the given jobId is unknown.
     * 
     * If the job is not complete when you call this method and you wish the calling
     * thread to be notified once the job is complete, subscribe to the OnAsyncJobComplete
     * event (then retry calling this method to get the result).
     */
    public RESULT retrieveJobResult(long jobId) {
        ThreadUtils.enforceMainThread();
        // The entry is removed, so a result can be taken once. Later calls return null, the same
        // as for an unknown or still-executing id.
        return _jobResults.remove(jobId);
    }
    
    /**
     * Cancel pending or completed job.
     */
    public void cancelJob(long jobId) {
        ThreadUtils.enforceMainThread();
        // With the key gone, onJobComplete drops the result and posts no event for this id.
        _jobResults.remove(jobId);
    }

    private void executeJob(final Job<RESULT> job, final long jobId) {
        // Runs on the worker thread and must not touch _jobResults. If execute throws, nothing is
        // posted and the job stays Executing.
        final RESULT result = job.execute();
        MAIN_THREAD.post(new Runnable() {
            @Override
            public void run() {
                onJobComplete(jobId, result);
            }
        });
    }
    
    private void onJobComplete(long jobId, RESULT result) {
        ThreadUtils.enforceMainThread();
        // Skips jobs that were cancelled or retrieved while they were running.
        if(_jobResults.containsKey(jobId)) {
            _jobResults.put(jobId, result);
            // Subscribers match on label and id, then call retrieveJobResult.
            _eventBus.post(new OnAsyncJobComplete(_label, jobId));
        }
    }
}
