/*
 * Event pairing a finished job's id with its label; the constructor takes the label first.
 */
package com.renrilor.binder.android.event;

public class OnAsyncJobComplete {
    public final long jobId;
    public final String label;

    public OnAsyncJobComplete(String label, long jobId) {
        this.jobId = jobId;
        this.label = label;
    }
}
