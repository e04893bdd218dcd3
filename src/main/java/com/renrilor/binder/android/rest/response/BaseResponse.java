/*
 * Base for response bodies that hold a status code string and a message. Subclasses add payload
 * fields and override getCode, parsing the same string into their own enum, which implements the
 * empty BaseCode marker.
 */
package com.renrilor.binder.android.rest.response;

public class BaseResponse {
    public static interface BaseCode {

    }

    public static enum Code implements BaseCode {
        SUCCESS, FAILURE
    }

    private String code;
    private String message;

    /**
     * Compares the raw string, so it works even when the code is in no enum. A null code gives
     * false.
     */
    public boolean isSuccessful() {
        return "SUCCESS".equals(code);
    }

    public String getCodeString() {
        return code;
    }

    public BaseCode getCode() throws UnexpectedCodeException {
        try {
            return Code.valueOf(code);
        } catch (IllegalArgumentException e) {
            throw new UnexpectedCodeException();
        } catch (NullPointerException e) {
            throw new UnexpectedCodeException();
        }
    }

    public String getMessage() {
        return message;
    }

    public static class UnexpectedCodeException extends Exception {
    }
}
