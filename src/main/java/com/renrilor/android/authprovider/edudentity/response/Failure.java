package com.renrilor.android.authprovider.edudentity.response;

public class Failure extends Response {

    /**
     * Error creating URLConnection with server.
     * This may be unrecoverable and require developer attention when it occurs.
     */
    public static final int CODE_CONNECTION_ERROR = -1;

    /**
     * JSON was not formed correctly when receive from server.
     * More details should be available if the stack is collected.
     */
    public static final int CODE_JSON_SYNTAX = -2;

    /**
     * A problem occurred while parsing JSON from its stream.
     * More details should be available if the stack is collected.
     */
    public static final int CODE_JSON_ERROR = -3;

    /**
     * An error occurred while attempting to read the stream from
     * a server response from a service that is undocumented.
     * @see com.renrilor.android.authprovider.edudentity.task.EdudentityTask
     * @see com.renrilor.android.authprovider.edudentity.task.OAuth
     */
    public static final int CODE_STREAM_ERROR = -4;

    /**
     * Unknown failure handling response from server.
     */
    public static final int CODE_UNKNOWN_FAILURE = -5;

    /**
     * Error message corresponding to {@link Failure#CODE_CONNECTION_ERROR}
     */
    private static final String CONNECTION_CREATION_ERROR = "Error creating connection";

    /**
     * Error message corresponding to {@link Failure#CODE_JSON_SYNTAX}
     */
    private static final String JSON_SYNTAX_ERROR = "Invalid JSON syntax";

    /**
     * Error message corresponding to {@link Failure#CODE_JSON_ERROR}
     */
    private static final String JSON_STREAM_ERROR = "Error reading from JSON stream";

    /**
     * Error message corresponding to {@link Failure#CODE_STREAM_ERROR}
     */
    private static final String STREAM_READ_ERROR = "Error parsing undocumented response";

    /**
     * Error message for {@link Failure#CODE_UNKNOWN_FAILURE} and any other unknown code
     */
    private static final String UNKNOWN_ERROR = "Unknown error";

    /**
     * Response code for failure. Given the {@link #body} is an error message
     * that exists only in client's domain, this code will never be equal to
     * what the server has returned. This field allows the developer to collect
     * additional information about the failure which may include the body
     */
    private final int responseCode;

    /**
     * Depending on the code, this may be an error.
     * See {@link Failure#responseCode} and {@link Failure#CODE_UNKNOWN_FAILURE}
     */
    private final String body;

    /**
     * Instantiate a basic Failure response. This is used to give as many details as possible
     * about the failure. In some failure instances, the default message can provide a short
     * detail as to why it occurred, whereas in others it may be generic.
     * @param responseCode assigned to {@link Failure#responseCode}. Using
     *                     {@link Failure#CODE_UNKNOWN_FAILURE}
     *                     is not recommended as it does not add any information and would
     *                     be better coming from the server. However, this constructor may
     *                     be utilized to intentionally generate a response without using
     *                     other constructors: {@link Failure#body} will be equal
     *                     to "Unknown error".
     */
    public Failure(final int responseCode) {
        // Every client-defined code is negative. Any code without its own case, including
        // CODE_UNKNOWN_FAILURE, falls to the default and gets "Unknown error". Adding a new code
        // needs both a constant and a case here, or its body stays generic.
        this.responseCode = responseCode;
        switch (responseCode) {
            case CODE_CONNECTION_ERROR:
                this.body = CONNECTION_CREATION_ERROR;
                break;
            case CODE_JSON_SYNTAX:
                this.body = JSON_SYNTAX_ERROR;
                break;
            case CODE_JSON_ERROR:
                this.body = JSON_STREAM_ERROR;
                break;
            case CODE_STREAM_ERROR:
                this.body = STREAM_READ_ERROR;
                break;
            default:
                this.body = UNKNOWN_ERROR;
                break;
        }
    }

    /**
     * Instantiate a Existing Failure.
     * If need be, instantiate Failure to intentionally generate response.
     * @param responseCode assigned to {@link Failure#responseCode}
     * @param message the message
     */
    public Failure(final int responseCode, final String message) {
        // Neither value is checked, so any code may be paired with any message. The body is null
        // if the message is null.
        this.responseCode = responseCode;
        this.body = message;
    }

    /**
     * Failures contain additional information, but this field indicates the attempt
     * to obtain the code internally failed. However, this does not identify if the server
     * provided the code, or it was internally generated. To distinguish cases of this, a
     * body should contain error messages meaning it was internally generated.
     * The body may be useful to collect information to diagnose the failure.
     * See {@link Failure#responseCode}
     * @return the failure reponse code or an internally generated error response code
     */
    public int getResponseCode() {
        // The negative CODE_ constants mark failures raised in the client. Any other value came
        // from the caller of the two-argument constructor.
        return responseCode;
    }

    /**
     * Failures contain additional information.
     * See {@link Failure#body}
     * @return error information about the failure
     */
    public String getBody() {
        return body;
    }

    /**
     * @return {@code false} always
     */
    public boolean success() {
        // A Failure is never a success, whatever its code or body.
        return false;
    }
}
