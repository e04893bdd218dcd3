package com.renrilor.binder.android.util;

/**
 * Results for tasks which can be successful, temporarily fail or permanently
 * fail.
 */
public enum TaskResult {
    Success(true, true),
    /**
     * Stays queued and the queue does not proceed.
     */
    TemporaryFail(false, false),
    /**
     * PermanentFail and Cancelled carry the same flags as Success, so only the constant itself
     * tells them apart.
     */
    PermanentFail(true, true),
    Cancelled(true, true),
    /**
     * Stays queued but the queue proceeds.
     */
    LoggedOut(false, true);

    /**
     * Indicates whether or not this task should be removed from the queue
     * associated with it.
     */
    public final boolean dequeue;

    /**
     * Indicates whether or not the task associated with this result should
     * continue in the queue its associated with.
     */
    public final boolean proceed;

    TaskResult(boolean dequeue, boolean proceed) {
        this.dequeue = dequeue;
        this.proceed = proceed;
    }
}
