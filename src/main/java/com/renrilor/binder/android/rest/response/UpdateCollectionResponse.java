/*
 * Response to updating a collection, with no payload. Only its code is read, as one of four
 * outcomes.
 */
package com.renrilor.binder.android.rest.response;

public class UpdateCollectionResponse extends BaseResponse {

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

    public static enum Code implements BaseResponse.BaseCode {
        SUCCESS,
        COLLECTION_ALREADY_EXISTS,
        COLLECTION_NOT_FOUND,
        INVALID_PARAMETER
    }
}
