package com.renrilor.binder.android.importing.events;

import com.renrilor.binder.android.importing.ImportLaunchType;

/**
 * Posted to notify the application that import needs to be launched.
 */
public class LaunchImportEvent {

    public final ImportLaunchType type;

    /**
     * The launch type is stored as given; null is not rejected.
     */
    public LaunchImportEvent(final ImportLaunchType type) {
        this.type = type;
    }
}
