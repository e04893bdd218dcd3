/*
 * Holds one Quota object under the data key, with a toString that shows the code and the quota.
 */
package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.rest.data.Quota;

public class QuotaResponse extends BaseResponse {

    private Quota data;

    public Quota getQuota() {
        return data;
    }

    @Override
    public String toString() {
        // A null code or null data prints as "null" through string concatenation.
        String s = "{Code: " + getCodeString();
        s += ", quota: ";
        s += data;
        s += "}";

        return s;
    }
}
