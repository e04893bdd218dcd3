package com.renrilor.android.network;

import com.renrilor.android.common.cancel.Cancellable;
import com.renrilor.android.common.cancel.CancelledException;

import java.io.IOException;

/**
 * An operation to execute an HTTP request, streaming the bodies through callbacks.
 */
public interface HttpStreamTask extends Cancellable {

	/**
	 * Execute the request.
	 * Throws a CancelledException if the task was cancelled while it ran.
	 */
	HttpStreamResult execute(HttpStreamCallbacks callbacks) throws IOException, CancelledException;
}
