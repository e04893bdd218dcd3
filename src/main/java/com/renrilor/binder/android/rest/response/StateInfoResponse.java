/*
 * Wraps a StateInfo object. Each getter delegates to it, so each throws NullPointerException when
 * the body had no data object.
 */
package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.rest.data.StateInfo;

public class StateInfoResponse extends BaseResponse {

    private StateInfo data;

    public String getGuid() {
        return this.data.getGuid();
    }

    public boolean isArchived() {
        return this.data.isArchived();
    }

    public boolean isFavorite() {
        return this.data.isFavorite();
    }

    public boolean isRead() {
        return this.data.isRead();
    }
}
