package com.renrilor.binder.android.module;

import com.renrilor.binder.android.telemetry.BinderTelemetryManager;

import dagger.Module;

/** Injection module for telemetry-related functionality. **/
@Module (
        injects = BinderTelemetryManager.class,
        complete = false,
        library = true
)
public class TelemetryModule {
}
