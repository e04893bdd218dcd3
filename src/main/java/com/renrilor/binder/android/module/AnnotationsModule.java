package com.renrilor.binder.android.module;

import com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController;
import com.renrilor.binder.android.pdf.annotation.util.ColorActionProvider;

import dagger.Module;

/**
 * Dependencies related to annotations.
 */
@Module(
        library = true,
        complete = false,
        injects = {
                AnnotationSyncController.class,
                AnnotationSyncController.AnnotationSyncService.class,
                ColorActionProvider.class
        }
)
public class AnnotationsModule {

}
