package com.renrilor.android.authprovider.edudentity.response;

/**
 * General class for any response returned by EdudentityTask objects
 * or any virtually any challenge/response mechanism that receives data
 * from a server
 * @see com.renrilor.android.authprovider.edudentity.task.EdudentityTask
 * @see com.renrilor.android.authprovider.edudentity.task.OAuth
 */
public abstract class Response {
    /**
     * A time measure (in milliseconds) for when the response was created.
     */
    private long requestTimeStamp;

    /**
     * Instantiate a response, creating a time measure for {@link Response#requestTimeStamp}
     */
    public Response() {
        // Gson calls this no-argument constructor when it builds a subclass. The stamp is
        // therefore the local parse time, not the server's time, and the OAuth expiry getters add
        // to it.
        requestTimeStamp = System.currentTimeMillis();
    }

    /**
     * Each response contains a time measure which is a time stamp when the response was created.
     * @return The time stamp (in milliseconds) for when the response was created
     */
    public long getRequestTimeStamp() {
        // This is in milliseconds of local clock time.
        return requestTimeStamp;
    }

    /**
     * Bodies are an additional handle to obtain information about the response.
     * This may be the body of the server's response, or a message provided
     * internally for the developer in case of a failure of some sort.
     * @return the body of the response
     */
    public abstract String getBody();

    /**
     * Simply indicates whether an expected failure occurred, or an expected success occurred.
     * This determines the success of the operation that returned the response. However,
     * this does not indicate whether a failure attempting to process the response failed
     * @return {@code true} if the operation was successful. false if the operation failed
     */
    public abstract boolean success();

}
