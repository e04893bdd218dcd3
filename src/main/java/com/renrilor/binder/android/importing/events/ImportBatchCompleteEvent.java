/*
 * Immutable result of one import batch, split into files that succeeded and files that failed. The
 * lists are copied on the way in and again on the way out, so neither the poster nor a listener
 * can change what others see.
 */
package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.importing.SourceFile;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Posted when an import operation completes, either successfully or not.
 * <p>
 * Check {@link #success()} and only process imported files ({@link #getSucceededFiles()}) if successful.
 */
public class ImportBatchCompleteEvent {

    public final long importBatchId;

    private final ArrayList<SourceFile> succeededFiles;

    private final ArrayList<SourceFile> failedFiles;

    public ImportBatchCompleteEvent(
            final long importBatchId,
            @Nullable final Collection<SourceFile> succeededFiles,
            @Nullable final Collection<SourceFile> failedFiles
    ) {
        this.importBatchId = importBatchId;
        // A null collection becomes an empty list, so the getters and success() never see null.
        this.succeededFiles =
                succeededFiles != null ? new ArrayList<>(succeededFiles) : new ArrayList<SourceFile>();
        this.failedFiles =
                failedFiles != null ? new ArrayList<>(failedFiles) : new ArrayList<SourceFile>();
    }

    public ArrayList<SourceFile> getSucceededFiles() {
        // Returns a fresh copy each call, so edits to the returned list leave this event
        // unchanged.
        return new ArrayList<>(succeededFiles);
    }

    public ArrayList<SourceFile> getFailedFiles() {
        return new ArrayList<>(failedFiles);
    }

    /**
     * Looks only at failures: 3 succeeded and 1 failed gives false, while 0 succeeded and 0 failed
     * gives true.
     */
    public boolean success() {
        return failedFiles.isEmpty();
    }
}
