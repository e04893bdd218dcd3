package com.renrilor.android.common.cancel;

import java.io.IOException;

/**
 * {@link IOException} that indicates that a particular IO operation was cancelled.
 */
public class CancelledException extends IOException {

    private static final long serialVersionUID = 1L;

}
