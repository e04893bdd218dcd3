package com.renrilor.android.network;

import com.renrilor.android.common.cancel.Cancellable;
import com.renrilor.android.common.cancel.CancelledException;

import java.io.IOException;

/**
 * An operation to execute an HTTP request, collecting the whole response body.
 */
public interface HttpTask extends Cancellable {

	/**
	 * Execute the request.
	 */
	HttpResult execute() throws IOException, CancelledException;
}
