package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.importing.SourceFile;

import java.util.Arrays;

/**
 * Posted when the user selects at least one topic (from the LMS import flow).
 */
public class TopicsSelectedEvent {

    private final SourceFile[] sourceFiles;

    /**
     * The array is copied, so later writes by the caller don't reach the event. A null array
     * throws NullPointerException; an empty array is accepted.
     */
    public TopicsSelectedEvent(final SourceFile[] sourceFiles) {
        this.sourceFiles = Arrays.copyOf(sourceFiles, sourceFiles.length);
    }

    /**
     * Returns a new array, but the SourceFile objects inside are shared, not copied.
     */
    public SourceFile[] getSourceFiles() {
        return Arrays.copyOf(this.sourceFiles, this.sourceFiles.length);
    }
}
