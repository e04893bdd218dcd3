package com.renrilor.android.network;

/**
 * Stub to hold the R values for this project.
 */
public final class R {
}
