package com.renrilor.binder.android.module;

import com.renrilor.binder.android.gcm.GcmBroadcastReceiver;
import com.renrilor.binder.android.gcm.GcmController;
import com.renrilor.binder.android.gcm.GcmState;

import dagger.Module;

/** Injection module for Google Cloud Messaging functionality. See also {@link com.renrilor.binder.android.gcm}. **/
@Module(
    injects = {GcmController.class,
               GcmController.GcmService.class,
               GcmState.class,
               GcmBroadcastReceiver.class},
    complete = false,
    library = true
)
public class GcmModule {

}
