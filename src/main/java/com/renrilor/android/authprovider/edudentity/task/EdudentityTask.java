package com.renrilor.android.authprovider.edudentity.task;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.Envelope;

import java.io.IOException;

/**
 * An abstract class that is the base type for all response types
 * returned from the server in the edudentity domain.
 * All subclasses will be utilized by sending a request to the server
 * @see com.renrilor.android.authprovider.edudentity.response.Envelope
 * @see com.renrilor.android.authprovider.edudentity.response.Response
 */
public abstract class EdudentityTask<T extends Envelope> {

    protected final EdudentityAuthenticationProvider authProvider;

    public EdudentityTask(final EdudentityAuthenticationProvider authProvider) {
        this.authProvider = authProvider;
    }

    protected abstract T getResponse() throws IOException;

    public EdudentityAuthenticationProvider getAuthProvider() {
        return authProvider;
    }

    /**
     * Querying the server might produce an exception. The server may respond
     * to the payload sent in several ways, but there are a variety of reasons the connection
     * may fail. Check the exception details if a failure is expected, and be ready to handle accordingly.
     * @return Response structured object. See types that extend Response abstract class
     * @throws IOException if an error occurs querying the server
     */
    public T execute() throws IOException {
        // There is at most one retry, and only for a clock-skew failure. Every other failure is
        // returned as is.
        T response = getResponse();

        if (response != null && !response.success()) {
            if ("TimestampOutOfRange".equals(response.getSubStatus())) {
                try {
                    // Message carries the server time in seconds. If it is not a number, the retry
                    // is skipped and the first response is returned.
                    long serverTime = Long.parseLong(response.getMessage());
                    long localTime = System.currentTimeMillis() / 1000;
                    // Both times are in seconds. For example, server 1000 and local 940 give a
                    // skew of +60.
                    long skew = serverTime - localTime;
                    authProvider.setSkew(skew);
                    // setSkew must run before this call, because getResponse builds a fresh
                    // authenticated URL.
                    response = getResponse();
                } catch (NumberFormatException ignore) {}
            }
        }

        if (response == null) {
            throw new IOException("Empty response from server");
        }

        return response;
    }

}
