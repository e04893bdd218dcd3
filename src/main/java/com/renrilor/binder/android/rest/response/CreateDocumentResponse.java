/*
 * Response to creating a document. Besides the code, it holds a nested data object whose id and
 * version are read through getGuid and getVersion.
 */
package com.renrilor.binder.android.rest.response;

import com.google.gson.annotations.SerializedName;

public class CreateDocumentResponse extends BaseResponse {

    public static enum Code implements BaseResponse.BaseCode {

        SUCCESS,
        CONTENTID_NOT_UNIQUE,
        INVALID_PARAMETER,
        MISSING_NAME,
        INVALID_MIME,
        QUOTA_EXCEEDED,
        COLLECTION_NOT_FOUND,
        INTERNAL_ERROR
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

    private CreateDocumentResponse.Data data;

    /**
     * Reads through data, so it throws NullPointerException when the body had no data object.
     */
    public String getGuid() {
        return data.guid;
    }

    public String getVersion() {
        return data.version;
    }

    private static class Data {
        /**
         * The JSON key is "id", while the Java field is guid.
         */
        @SerializedName("id")
        private String guid;
        private String version;
    }
}
