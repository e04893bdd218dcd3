/*
 * Single-method callback used to stop work that is in progress.
 */
package com.renrilor.android.common.cancel;

public interface Cancellable {
    void cancel();
}
