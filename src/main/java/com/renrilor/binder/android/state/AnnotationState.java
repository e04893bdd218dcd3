/*
 * Keeps per-property long timestamps in an injected SharedPreferences store, reading them
 * synchronously and writing or wiping them through asynchronous apply() edits.
 */
package com.renrilor.binder.android.state;

import android.content.SharedPreferences;

import com.renrilor.binder.android.module.ForConfig;

import javax.inject.Inject;

/**
 * Class for tracking annotation sync state.
 */
public class AnnotationState {

    private SharedPreferences mPreferences;

    @Inject public AnnotationState(@ForConfig("AnnotationSyncState") SharedPreferences preferences) {
        mPreferences = preferences;
    }


    public void clear() {
        mPreferences.edit().clear().apply();
    }



    /**
     * A property that was never stored, or was removed by clear(), reads as 0.
     */
    public long getTimeStamp(String property) {
        long timestamp = mPreferences.getLong(property, 0);
        return timestamp;
    }

    public void setTimeStamp(String property, long timeStamp) {
        mPreferences.edit().putLong(property, timeStamp).apply();
    }

}
