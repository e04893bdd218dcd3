/*
 * Response to a delete request. The top-level code tells whether any deletes failed, and the data
 * array lists entries, each with its own id and code.
 */
package com.renrilor.binder.android.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class DeleteResponse extends BaseResponse {

    public static enum Code implements BaseResponse.BaseCode {
        SUCCESS, FAILED_DELETES, INVALID_PARAMETER
    }

    public static class FailedDelete {

        /**
         * Per-item codes. Unlike the outer getCode, FailedDelete.getCode wraps nothing, so a null
         * or unlisted code throws NullPointerException or IllegalArgumentException.
         */
        public static enum Code {
            SUCCESS, NODE_NOT_FOUND
        }

        private String code;
        @SerializedName("id")
        private String guid;

        public Code getCode() {
            return Code.valueOf(code);
        }

        public String getGuid() {
            return guid;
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
    private FailedDelete[] failedDeletes;

    public FailedDelete[] getFailedDeletes() {
        // Changes to the returned array do not reach the stored one. A missing data array gives
        // NullPointerException.
        return Arrays.copyOf(failedDeletes, failedDeletes.length);
    }
}
