package com.renrilor.binder.android.util;

import java.io.IOException;

/**
 * Indicates that no network connection is available.
 */
public class NetworkConnectionException extends IOException {
    /**
     * Extends IOException, so callers that catch IOException also handle a missing network.
     */
    public NetworkConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
