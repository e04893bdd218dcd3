/*
 * Holds a JSON response with a list of annotations and a sync key. getCode parses the inherited
 * code string into this type's own two-value enum.
 */
package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.pdf.annotation.data.Annotation;

import java.util.ArrayList;

public class AnnotationResponse extends BaseResponse {

    public static enum Code implements BaseResponse.BaseCode {
        SUCCESS, FULL_SYNC_REQUIRED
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

    private ArrayList<Annotation> data;
    private long synckey;

    public ArrayList<Annotation> getDataList() {
        return this.data;
    }

    public long getSyncKey() {
        return this.synckey;
    }

}
