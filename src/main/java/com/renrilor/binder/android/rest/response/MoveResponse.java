/*
 * Response to a move request. A top-level code says whether any moves failed, and the data array
 * gives each entry's node id, parent id and reason code. The no-argument constructors let the
 * deserializer build instances.
 */
package com.renrilor.binder.android.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class MoveResponse extends BaseResponse {

    public static enum Code implements BaseResponse.BaseCode {
        SUCCESS, FAILED_MOVES, INVALID_PARAMETER
    }

    public static class FailedMove {

        /**
         * These per-item reasons include no SUCCESS value.
         */
        public static enum Code {
            NODE_NOT_FOUND, PARENT_NOT_FOUND, COLLECTION_ALREADY_EXISTS
        }

        private String code;
        @SerializedName("id")
        private String guid;
        @SerializedName("parentid")
        private String parentGuid;

        public FailedMove() {
            // The Gson parser will populate the fields of this object, we only need a default constructor
        }

        /**
         * Parses without catching, so a null or unlisted code throws NullPointerException or
         * IllegalArgumentException instead of UnexpectedCodeException.
         */
        public Code getCode() {
            return Code.valueOf(code);
        }

        public String getGuid() {
            return guid;
        }

        public String getParentGuid() {
            return parentGuid;
        }
    }

    @Override
    public Code getCode() throws UnexpectedCodeException {
        try {
            return Code.valueOf(getCodeString());
        } catch (IllegalArgumentException e) {
            throw new UnexpectedCodeException();
        } catch (NullPointerException e) {
            throw new UnexpectedCodeException();
        }
    }

    @SerializedName("data")
    private FailedMove[] failedMoves;

    public MoveResponse() {
    }

    public FailedMove[] getFailedMoves() {
        // Shallow copy: the array is new, but the FailedMove objects are shared. A missing data
        // array gives NullPointerException.
        return Arrays.copyOf(failedMoves, failedMoves.length);
    }
}
