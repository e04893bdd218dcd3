/*
 * Stand-in for the PDF SDK: what the native document processor reports to while it works.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface NativeProcessorDelegate {
    void progress(int processorIndex, int processorCount);

    void error(@NonNull NativeProcessorErrorType type, @NonNull String message);

    void completion(boolean success, @Nullable String outputPath);

    /** Asked between steps; true stops the processor. */
    boolean isCanceled();
}
