package com.renrilor.android.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Callbacks for streaming data during an http request.
 */
public interface HttpStreamCallbacks {
	/**
	 * The upload stream for this request.  If it is non-null and the upload
	 * byte count is positive, the task sends the body and then closes the stream.
	 * @return An upload stream.  Null for nothing.
	 */
	InputStream getUploadStream() throws IOException;
	/**
	 * The number of bytes to read from the upload stream and send
	 * as the request body.  If zero, no body is sent.
	 * @return The number of bytes to transmit.
	 */
	int getUploadByteCount() throws IOException;
	/**
	 * When successful, we can choose to save the response body or not.
	 * @return A stream for storing a download and indicator we want one. Null for no.
	 */
	OutputStream getDownloadStream() throws IOException;
	/**
	 * When the server answers with an error, the error body is written here instead.
	 * @return A stream for storing any potential error body. Null for no.
	 */
	OutputStream getErrorStream() throws IOException;

	/**
	 * Called when a chunk of the request body is uploaded.
	 * This only counts message body bytes, not the headers.
	 * @param chunkSize The number of bytes sent in the previous chunk
	 * @param sumChunkSizes Total bytes uploaded thus far
	 */
	void onUploadProgress(int chunkSize, int sumChunkSizes);
	/**
	 * Called when a chunk of the response body is downloaded.
	 * This only counts message body bytes, not the headers.
	 * @param chunkSize The number of bytes sent in the previous chunk
	 * @param sumChunkSizes Total bytes downloaded thus far
	 */
	void onDownloadProgress(int chunkSize, int sumChunkSizes);
}
