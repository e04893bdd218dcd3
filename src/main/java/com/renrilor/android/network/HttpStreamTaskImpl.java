/*
 * Runs one HTTP request over HttpURLConnection, taking the request body from the callbacks and
 * writing the response body back into them. execute opens the connection under the object lock and
 * stores it in _connection, where cancel() and the body helpers find it. The connection is
 * disconnected whenever execute leaves, and an IOException raised once cancel() has run surfaces
 * as a CancelledException.
 */
package com.renrilor.android.network;

import com.renrilor.android.common.cancel.CancelledException;
import com.renrilor.android.common.log.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An http request.
 * <br/><br/>
 * If we cancel the Task, the connection is disconnected, which makes pending IO fail.
 * Any IOException thrown while executing is therefore checked against the cancelled state:
 * if we HAVE cancelled, a CancelledException is thrown instead.
 */
public class HttpStreamTaskImpl implements HttpStreamTask {
	public HttpStreamTaskImpl(HttpStreamParams params) {
		_params = params;
		_cancelled = false;
	}
	private HttpStreamParams _params;
	
	private HttpURLConnection _connection;
	private boolean _cancelled;

	private static final String TAG = HttpStreamTaskImpl.class.getName();
	
	@Override
	public synchronized void cancel() {
		AppLog.v(TAG, "cancel()");
		// Only the first call acts: it sets the flag and, if execute has already opened a
		// connection, disconnects it on a new thread, which makes pending reads or writes in
		// execute fail.
		if (_cancelled) return;
		AppLog.v(TAG, "Not cancelled yet");
		_cancelled = true;
		if (null != _connection) {
			AppLog.v(TAG, "Have a connection, launching thread to disconnect");
			new Thread() {public void run() {
				AppLog.v(TAG, "Disconnecting connection from thread");
				_connection.disconnect();
			}}.start();
		}
	}

	@Override
	public HttpStreamResult execute(HttpStreamCallbacks callbacks) throws IOException, CancelledException {
		try {
			URL url = new URL(_params.url);
			final HttpURLConnection connection;
			// The flag check and the publishing of the connection share cancel()'s lock, so a
			// cancel either comes first and aborts here, or it sees the connection and disconnects
			// it.
			synchronized(this) {
				if (_cancelled) throw new CancelledException();
				AppLog.s(TAG, String.format("Opening connection to URL: %s", _params.url.toString()));
				_connection = connection = (HttpURLConnection)url.openConnection();
			}
			// Both timeouts use the same value: the default of 15 seconds gives 15000 ms for
			// connecting and 15000 ms for each read.
			connection.setConnectTimeout(_params.timeoutMilliseconds());
			connection.setReadTimeout(_params.timeoutMilliseconds());
			try {
				connection.setRequestMethod(_params.method);
				if (null != _params.requestProperties) {
					for(Map.Entry<String, String> nv : _params.requestProperties.entrySet()) {
						connection.setRequestProperty(nv.getKey(), nv.getValue());
					}
				}
				sendBody(callbacks);
				HttpStreamResult result = new HttpStreamResult();
				result.responseCode = connection.getResponseCode();
				result.responseMessage = connection.getResponseMessage();
				result.responseHeaders = connection.getHeaderFields();
				AppLog.s(TAG, String.format("Http Response Code %d(%s) {%s}", 
						result.responseCode, 
						result.responseMessage, 
						result.responseHeaders));
				// 204 and 205 responses carry no body, so for them no stream is read and the
				// download and error stream callbacks are never called.
				if ((result.responseCode != 204) && (result.responseCode != 205)) {
					receiveBody(callbacks);
				}
				return result;
			} finally {
				AppLog.v(TAG, "Disconnecting in finally block...");
				connection.disconnect();
			}
		} catch (IOException ex) {
			synchronized(this) {
				// When the flag is set, the failure is reported as a cancellation in place of the
				// original IOException.
				if (_cancelled) throw new CancelledException();
			}
			throw ex;
		}
	}
	
	private void sendBody(HttpStreamCallbacks callbacks) throws IOException {
		InputStream in = callbacks.getUploadStream();
		int inBytes = callbacks.getUploadByteCount();
		// Both callbacks are queried before either result is checked; a null stream, or a count of
		// zero or less, sends no body and leaves output disabled.
		if (null == in) return;
		if (inBytes <= 0) return;
		AppLog.s(TAG, "Sending upload stream of " + inBytes + " bytes");
		final HttpURLConnection connection = _connection;
		connection.setDoOutput(true);
		// Fixed-length mode declares the count up front, so exactly inBytes must be written;
		// 250000 bytes with full reads go out as 102400, 102400 and 45200.
		connection.setFixedLengthStreamingMode(inBytes);
		final OutputStream out = connection.getOutputStream();
		try {
			final int xferBuf = 100 * 1024;
			byte[] buffer = new byte[xferBuf];
			int sentBytes = 0;
			while (sentBytes < inBytes) {
				int remainingBytes = inBytes - sentBytes;
				int bytesToRead = Math.min(xferBuf, remainingBytes);
				int read = in.read(buffer, 0, bytesToRead);
				// A read may return fewer bytes than requested. Only the end of the stream counts
				// as a premature end.
				if (read == -1) {
					throw new IOException("Unexpected end of upload stream");
				}
				out.write(buffer, 0, read);
				sentBytes += read;
				callbacks.onUploadProgress(read, sentBytes);
			}
		} finally {
			try {out.close(); } catch (Exception ex) {}
			try {in.close(); } catch (Exception ex) {}
		}
	}
	
	private void receiveBody(HttpStreamCallbacks callbacks) throws IOException {
		InputStream in;
		OutputStream downloadStream;
		try {
			//for error responses getInputStream throws, so the error body is read instead.
			in = _connection.getInputStream();
			downloadStream = callbacks.getDownloadStream();
		} catch (IOException ex) {
			in = _connection.getErrorStream();
			downloadStream = callbacks.getErrorStream();
		}
		try {
			final int downloadBuf = 100 * 1024;
			byte[] buffer = new byte[downloadBuf];
			int receivedBytes = 0;
			int read;
			// The null check on in covers a missing error stream; bytes are still counted and
			// reported when the callbacks supply no stream to store them.
			while (null != in && (read = in.read(buffer, 0, downloadBuf)) != -1) {
				if (null != downloadStream) downloadStream.write(buffer, 0, read);
				receivedBytes += read;
				callbacks.onDownloadProgress(read, receivedBytes);
			}
		} finally {
			try{in.close();} catch (Exception ex) {}
			try{downloadStream.close();} catch (Exception ex) {}
		}
	}
	
}
