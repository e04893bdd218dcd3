/*
 * Sends an HTTP request described by UrlParameters or an open HttpURLConnection and returns the
 * response body as text. The write methods optionally stream a JSON body and then call read, so
 * every path ends in read, which takes the body from the success or error stream and disconnects.
 */
package com.renrilor.android.authprovider.edudentity.task;

import com.renrilor.android.common.authprovider.UrlParameters;
import com.renrilor.android.common.util.StreamUtils;
import com.renrilor.android.common.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Utility functions for manipulating {@link UrlParameters} objects and returning results.
 */
public class UrlParamUtils {

    public static String writeJson(UrlParameters params, String json)
            throws IOException {
        // The header must be added before write creates the connection from these parameters.
        params.addHeader("content-type", "application/json");

        return write(params, json);
    }

    public static String write(UrlParameters params, String json) throws IOException {
        return write(params.createConnection(), json);
    }

    public static String write(HttpURLConnection connection, String json)
            throws IOException {
        // A null connection sends nothing, and read then returns null.
        if (connection != null) {
            if (!StringUtils.isNullOrEmpty(json)) {
                // the streaming length must be the byte count, not the character count
                byte[] bytes = json.getBytes();
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    // On a failed write the stream is closed quietly and the original exception is
                    // rethrown.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) { }
                    }
                    throw e;
                }
            } else {
                // Without a body the declared length is zero and connect opens the request
                // directly.
                connection.setFixedLengthStreamingMode(0);
                connection.connect();
            }
        }

        return read(connection);
    }

    public static String read(UrlParameters params) throws IOException {
        return read(params.createConnection());
    }

    public static String read(HttpURLConnection connection) throws IOException {
        String response = null;

        if (connection != null) {
            // Asking for the status code makes the request complete before any stream is opened.
            connection.getResponseCode();

            InputStream in;
            // getInputStream throws for error statuses, so the error body is read instead; callers
            // therefore get error text in the same string.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }

            // An error status with no body has no error stream either.
            response = in == null ? null : StreamUtils.toString(in);

            connection.disconnect();
        }

        return response;
    }

}
