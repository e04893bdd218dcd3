/*
 * Runs a whole HTTP request by wrapping an HttpStreamTaskImpl: the request body comes from the
 * params' byte array, and StreamCallbacks gathers the response body in memory. cancel() is passed
 * to a CancelManager, which execute points at the current stream task. With an overall timeout, a
 * second thread sleeps for the timeout and then cancels the stream task; the resulting
 * CancelledException becomes an IOException.
 */
package com.renrilor.android.network;

import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.android.common.cancel.CancelledException;
import com.renrilor.android.common.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Accumulates all streamed callbacks into the body of the response.
 * In the process, we make the HttpTask cancel the HttpStreamTask, and cancel the timer thread that runs to prevent an HTTP connection beyond the timeout.
 */
public final class HttpTaskImpl implements HttpTask {

	private final HttpParams _params;
	private final CancelManager _cancelManager;
	
	public HttpTaskImpl(HttpParams params) {
		_cancelManager = new CancelManager();
		_params = params;
	}
	
	@Override
	public void cancel() {
		_cancelManager.cancel();
	}

	@Override
	public HttpResult execute() throws IOException, CancelledException {
		// The copy keeps only the url, method, headers, timeout and certificate flag; the body
		// goes through the callbacks instead.
		final HttpStreamTask streamTask = new HttpStreamTaskImpl(new HttpStreamParams(_params));
		_cancelManager.setCurrentOperation(streamTask);
		final TimeoutRunnable timeoutTask;
		final Thread timeoutThread;
		if (_params.enforceOverallTimeout) {
			timeoutTask = new TimeoutRunnable(streamTask, _params.timeoutMilliseconds());
			timeoutThread = new Thread(timeoutTask);
			timeoutThread.start();
		} else {
			timeoutThread = null;
			timeoutTask = null;
		}
		try {
			StreamCallbacks callbacks = new StreamCallbacks();
			HttpStreamResult streamResult = streamTask.execute(callbacks);
			HttpResult result = new HttpResult(streamResult, callbacks.getResponseBody());
			AppLog.s(TAG, String.format("Response body: %s", getBodyLogString(result.responseBody)));
			return result;
		} catch (CancelledException ex) {
			// Once the timer has fired, the cancellation is reported as a timeout IOException;
			// otherwise it is rethrown.
			if (null != timeoutTask && timeoutTask.timedOut()) {
				throw new IOException("Timed-out");
			} else {
				throw ex;
			}
		} finally {
			if (null != timeoutThread) {
				// Interrupting wakes the timer from its sleep, so it ends without cancelling if it
				// has not fired yet.
				timeoutThread.interrupt();
			}
		}
	}
	
	private String getBodyLogString(byte[] responseBody) {
		final int maxLen = 1024;
		// At most the first 1024 bytes are logged, decoded with the platform's default charset.
		byte[] truncated = (null != responseBody && responseBody.length > maxLen) ? Arrays.copyOf(responseBody, maxLen) : responseBody;
		return new String(truncated);
	}
	
	private static class TimeoutRunnable implements Runnable {
		public TimeoutRunnable(HttpStreamTask task, int timeoutMS) {
			_task = task;
			_timeoutMS = timeoutMS;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(_timeoutMS);
				// The flag is written under the same lock that timedOut() reads it with.
				synchronized(this) {
					AppLog.v(TAG, "Timeout thread timed-out after " + _timeoutMS + "ms");
					_timedOut = true;
					_task.cancel();
				}
			} catch (InterruptedException ex) {
				AppLog.v(TAG, "Timeout thread interrupted");
			}
		}
		public synchronized boolean timedOut() {
			return _timedOut;
		}
		private boolean _timedOut;
		private final int _timeoutMS;
		private final HttpStreamTask _task;
	}
	
	private class StreamCallbacks implements HttpStreamCallbacks {

		@Override
		public InputStream getUploadStream() throws IOException {
			return (null == _params.body) ? null : new ByteArrayInputStream(_params.body);
		}

		@Override
		public int getUploadByteCount() throws IOException {
			return (null == _params.body) ? 0 : _params.body.length;
		}

		@Override
		public OutputStream getErrorStream() throws IOException {
			return getResponseStream();
		}

		@Override
		public OutputStream getDownloadStream() throws IOException {
			return getResponseStream();
		}
		
		public byte[] getResponseBody() {
			// After a 204 or 205 response no stream was ever requested, so the body is an empty
			// array rather than null.
			return (null == _responseStream) ?  new byte[0] : _responseStream.toByteArray();
		}
		
		private OutputStream getResponseStream() {
			// Each call starts a fresh buffer; receiveBody requests only one of the download and
			// error streams, so the buffer holds whichever body was read.
			_responseStream = new ByteArrayOutputStream();
			return _responseStream;
		}
		
		private ByteArrayOutputStream _responseStream;

		@Override
		public void onUploadProgress(int chunkSize, int sumChunkSizes) {
			// Not tracking the progress on THIS wrapping implementation.
		}

		@Override
		public void onDownloadProgress(int chunkSize, int sumChunkSizes) {
			// Not tracking the progress on THIS wrapping implementation.
		}
		
	}
	
	private static final String TAG = "HttpTask";
}
