/*
 * Supplies the AnnotationSyncController to a Dagger 1 object graph through constructor injection.
 * attach resolves the three dependency bindings first, getDependencies reports them to the linker,
 * and get builds the controller from their current values.
 */
package com.renrilor.binder.android.pdf.annotation.controller;

import android.content.Context;

import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnnotationSyncController$$InjectAdapter extends Binding<AnnotationSyncController> implements Provider<AnnotationSyncController> {
  private Binding<Context> context;
  private Binding<ThreadAwareBus> bus;
  private Binding<OfflineModeManager> offlineManager;

  public AnnotationSyncController$$InjectAdapter() {
    // The first key is used to provide the controller and the second to inject its members. The
    // true flag marks the binding as a singleton, in line with @Singleton on the class.
    super("com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController", "members/com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController", true, AnnotationSyncController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so only a Context bound under that qualifier
    // satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", AnnotationSyncController.class, getClass().getClassLoader());
    bus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", AnnotationSyncController.class, getClass().getClassLoader());
    offlineManager = (Binding<OfflineModeManager>) linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", AnnotationSyncController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into getBindings because the constructor consumes them; there is no field
    // injection.
    getBindings.add(context);
    getBindings.add(bus);
    getBindings.add(offlineManager);
  }

  @Override
  public AnnotationSyncController get() {
    return new AnnotationSyncController(context.get(), bus.get(), offlineManager.get());
  }

}
