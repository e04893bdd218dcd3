/*
 * Response to a collection create request, with no payload. Only its code is read, as one of five
 * outcomes.
 */
package com.renrilor.binder.android.rest.response;

public class CreateCollectionResponse extends BaseResponse {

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
        SUCCESS, ID_ALREADY_EXISTS, COLLECTION_ALREADY_EXISTS, PARENT_NOT_FOUND, INVALID_PARAMETER
    }
}
