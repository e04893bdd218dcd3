package com.renrilor.binder.android.service;

import android.util.Log;

import com.renrilor.android.common.authprovider.UrlParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

// Responsible for downloading a document for viewing.
public class DocumentRequest extends ContentRequest {
    private static final String TAG = "FileRequest";
    /**
     * Bytes read per chunk. Progress is reported once per chunk.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Milliseconds to wait after HTTP 204 before asking again.
     */
    private static final int RETRY_WAIT = 3500;

    private final File mFile;
    private final UrlParameters mParams;
    /**
     * Reused across retries. The file is set once here; execute changes only the status.
     */
    private final ContentResponse.Builder mResponseBuilder;

    public DocumentRequest(String guid, UrlParameters params, File downloadTo) {
        super(guid);

        mParams = params;
        mFile = downloadTo;

        // Build the responses
        mResponseBuilder = new ContentResponse.Builder(guid);
        mResponseBuilder.setFile(mFile);
    }

    @Override
    public ContentResponse execute() throws IOException, UnknownResponseException {
        // Loop until the server returns the document or a final response.
        boolean complete = false;
        // Loops only on HTTP 204. A 200 or 404 ends the loop, and any other code throws.
        while (!complete) {
            // Create the connection and make the request...
            HttpURLConnection urlConnection = mParams.createConnection();
            final int response = urlConnection.getResponseCode();

            // Wait for successful download.
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                // Overwrites any earlier contents of the temporary file.
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(mFile);
                } catch (IOException e) {
                    inputStream.close();
                    urlConnection.disconnect();
                    throw e;
                }

                try {
                    // Instantiate a download buffer and total counter.
                    // The total is reported to the progress listener.
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int downloaded = 0;

                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                        // Running int total, which reaches its maximum at 2,147,483,647 bytes.
                        downloaded += read;

                        // Notify the listener about the progress...
                        if (mListener != null)
                            mListener.update(mGuid, downloaded);
                    }

                    mResponseBuilder.setStatus(Status.SUCCESS);
                } catch (IOException e) {
                    // A read or write failure mid-stream ends the loop with RETRY, and the partial
                    // file remains.
                    mResponseBuilder.setStatus(Status.RETRY);
                    Log.e(TAG, "Failed to download file.", e);
                } finally {
                    // Always flush and close the output stream.
                    outputStream.flush();
                    outputStream.close();
                    urlConnection.disconnect();
                }

                complete = true;
            } else {
                switch (response) {
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        // The document does not exist on the server.
                        urlConnection.disconnect();
                        mResponseBuilder.setStatus(Status.NOT_FOUND);
                        complete = true;
                        break;

                    case HttpURLConnection.HTTP_NO_CONTENT:
                        urlConnection.disconnect();

                        // Wait before trying again...
                        try {
                            // After an interruption is logged, the request ends with an
                            // InterruptedIOException.
                            Thread.sleep(RETRY_WAIT);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Error while waiting for retry");
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException("Interrupted while waiting for retry");
                        }
                        break;

                    default:
                        // Any other code, including server errors, becomes
                        // UnknownResponseException, which the service maps to SERVER_ERROR.
                        urlConnection.disconnect();
                        throw new UnknownResponseException("Error downloading file. Server returned response code " + response);
                }
            }
        }

        return mResponseBuilder.build();
    }
}
