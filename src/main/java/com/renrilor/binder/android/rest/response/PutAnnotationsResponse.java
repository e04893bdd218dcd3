/*
 * Response to sending annotations: a top-level code plus a data array of results. Each result is
 * itself a BaseResponse with its own code and message. Each result also reports an annotation id,
 * a document id and version, and whether it has an attachment.
 */
package com.renrilor.binder.android.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class PutAnnotationsResponse extends BaseResponse {

    public static class PutAnnotationResult extends BaseResponse {

        public static enum Code implements BaseCode {
            SUCCESS,
            INVALID_PARAMETER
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

        @SerializedName("id")
        private String guid;
        @SerializedName("contentid")
        private String documentGuid;
        @SerializedName("contentversion")
        private String documentVersion;
        @SerializedName("hasattachment")
        private boolean hasAttachment;

        public String getGuid() {
            return guid;
        }

        public String getDocumentGuid() {
            return documentGuid;
        }

        public String getDocumentVersion() {
            return documentVersion;
        }

        public boolean hasAttachment() {
            return hasAttachment;
        }
    }

    @SerializedName("data")
    private PutAnnotationResult[] results;

    public PutAnnotationResult[] getResults() {
        // Copies the array but not the results. Throws NullPointerException if the body had no
        // data array.
        return Arrays.copyOf(results, results.length);
    }
}
