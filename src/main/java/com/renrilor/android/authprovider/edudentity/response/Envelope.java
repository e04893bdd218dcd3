package com.renrilor.android.authprovider.edudentity.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response from server that either contains data or a failure message
 * <p/>
 * Many responses from the edudentity api are in the form of
 * "Data" : { data object }, "Status", "Message", "SubStatus"
 * <p/>
 * For any response that is in this type of response subclass this class
 * as it will make it easier to handle any failures that may be returned
 * from the server.
 */
public abstract class Envelope extends Response {

    /* When a call is a success the status is "Success"
     * if the val is something else then call failed.
     * If the call failed look at the other fields
     * to get any details if provided
     */
    @SerializedName("Status")
    private String status;

    /* Only present if call failed.
     * will not be present in a status of "Success"
     */
    @SerializedName("SubStatus")
    private String subStatus;

    /* if a call is a failure this will possibly contain more details
     * to the cause of the failure.
     * will not be present in a status of "Success"
     */
    @SerializedName("Message")
    private String message;

    /**
     * Any value other than exactly "Success" (case-sensitive) counts as a failure. That includes a
     * missing Status, which leaves the field null.
     */
    public String getStatus() {
        return status;
    }

    /**
     * SubStatus and Message hold failure details only. EdudentityTask reads SubStatus
     * "TimestampOutOfRange" and then parses Message as the server time in seconds.
     */
    public String getSubStatus() {
        return subStatus;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return true if the call was successful and false if there was a failure
     */
    public boolean success() {
        return "Success".equals(status);
    }
}
