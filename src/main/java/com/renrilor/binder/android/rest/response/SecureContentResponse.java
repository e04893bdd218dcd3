/*
 * Holds one SecureContent object from the JSON key "data" and a three-value code, where BLOCKED is
 * an outcome besides success and invalid parameters.
 */
package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.rest.data.SecureContent;
import com.google.gson.annotations.SerializedName;

public class SecureContentResponse extends BaseResponse {

    @SerializedName("data")
    private SecureContent secureContent;

    public SecureContent getSecureContent() {
        return secureContent;
    }

    public static enum Code implements BaseResponse.BaseCode {
        SUCCESS, BLOCKED, INVALID_PARAMETER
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
}
