/*
 * Adapter that gives Dagger 1 the injection keys of AnnotationsModule, with no includes or static
 * injections, and creates its instances on request.
 */
package com.renrilor.binder.android.module;

import dagger.internal.ModuleAdapter;

public final class AnnotationsModule$$ModuleAdapter extends ModuleAdapter<AnnotationsModule> {
  /**
   * The nested AnnotationSyncService uses its binary name, with a dollar sign after
   * AnnotationSyncController, not the dotted source name.
   */
  private static final String[] INJECTS = {
    "members/com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController",
    "members/com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController$AnnotationSyncService",
    "members/com.renrilor.binder.android.pdf.annotation.util.ColorActionProvider",
    };
  private static final Class<?>[] STATIC_INJECTIONS = {
    };
  private static final Class<?>[] INCLUDES = {
    };

  public AnnotationsModule$$ModuleAdapter() {
    super(com.renrilor.binder.android.module.AnnotationsModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override 
  public com.renrilor.binder.android.module.AnnotationsModule newModule() {
    return new com.renrilor.binder.android.module.AnnotationsModule();
  }
}
