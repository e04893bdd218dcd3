/*
 * Supplies AnnotationSyncService instances to a Dagger 1 object graph by field injection. attach
 * resolves the service's two dependencies, and getDependencies lists them as member-injection
 * bindings. injectMembers writes them into the service's protected fields. get builds a new
 * service with the no-arg constructor and runs the same injection.
 */
package com.renrilor.binder.android.pdf.annotation.controller;

import com.renrilor.binder.android.rest.CloudPublishingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnnotationSyncController$AnnotationSyncService$$InjectAdapter extends Binding<AnnotationSyncController.AnnotationSyncService> implements Provider<AnnotationSyncController.AnnotationSyncService>, MembersInjector<AnnotationSyncController.AnnotationSyncService> {
  private Binding<CloudPublishingService> _cps;
  private Binding<AnnotationSyncController> _annotationSyncController;

  public AnnotationSyncController$AnnotationSyncService$$InjectAdapter() {
    // The false flag means no singleton, so each get call constructs a new service.
    super("com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController$AnnotationSyncService", "members/com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController$AnnotationSyncService", false, AnnotationSyncController.AnnotationSyncService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _cps = (Binding<CloudPublishingService>) linker.requestBinding("com.renrilor.binder.android.rest.CloudPublishingService", AnnotationSyncController.AnnotationSyncService.class, getClass().getClassLoader());
    // This key resolves to the controller's singleton binding, so an injected service shares its
    // counters, flags and preference files with the controller the rest of the app uses.
    _annotationSyncController = (Binding<AnnotationSyncController>) linker.requestBinding("com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController", AnnotationSyncController.AnnotationSyncService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_cps);
    injectMembersBindings.add(_annotationSyncController);
  }

  @Override
  public AnnotationSyncController.AnnotationSyncService get() {
    AnnotationSyncController.AnnotationSyncService result = new AnnotationSyncController.AnnotationSyncService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnnotationSyncController.AnnotationSyncService object) {
    // The service's onCreate calls inject on the object graph with itself, and the fields are
    // filled here rather than through a constructor, since Android creates the service instance.
    object._cps = _cps.get();
    object._annotationSyncController = _annotationSyncController.get();
  }

}
