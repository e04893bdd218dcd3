/*
 * Declares the providers for a CancelManager, created anew on each request, and two
 * AsyncJobManager singletons, one per result type, each built from the application-qualified
 * Context.
 */
package com.renrilor.binder.android.module;

import android.content.Context;

import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.binder.android.importing.FetchTopicDetailsJob;
import com.renrilor.binder.android.importing.FetchTopicDetailsResult;
import com.renrilor.binder.android.importing.LmsHostValidationResult;
import com.renrilor.binder.android.importing.ValidateLmsHostJob;
import com.renrilor.binder.android.util.AsyncJobManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * complete=false lets the ForApplication Context come from another module, and library=true keeps
 * providers nothing injects from being reported as unused.
 */
@Module(
        complete = false,
        library = true,
        injects = {AsyncJobManager.class, ValidateLmsHostJob.class, FetchTopicDetailsJob.class}
)
public class UtilModule {

    @Provides
    CancelManager providesCancelManager() {
        return new CancelManager();
    }

    @Provides
    @Singleton
    AsyncJobManager<LmsHostValidationResult> providesLmsValidationJobManager(
            @ForApplication Context context) {
        // The result class's fully qualified name is the second constructor argument, which gives
        // each manager a different string.
        return new AsyncJobManager<>(context, LmsHostValidationResult.class.getName());
    }

    @Provides
    @Singleton
    AsyncJobManager<FetchTopicDetailsResult> providesFetchTopicDetailsJobManager(
            @ForApplication Context context) {
        return new AsyncJobManager<>(context, FetchTopicDetailsResult.class.getName());
    }
}
