/*
 * Supplies MimesManager instances to the dependency graph. attach looks up bindings for the
 * application Context and the unauthenticated publishing service. getDependencies reports both so
 * the graph can check them, and get builds a MimesManager from their current values. attach must
 * run before get, since both fields stay null until then.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;

import com.renrilor.binder.android.rest.UnauthenticatedCloudPublishingService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MimesManager$$InjectAdapter extends Binding<MimesManager> implements Provider<MimesManager> {
  private Binding<Context> context;
  private Binding<UnauthenticatedCloudPublishingService> cps;

  public MimesManager$$InjectAdapter() {
    super("com.renrilor.binder.android.importing.MimesManager", "members/com.renrilor.binder.android.importing.MimesManager", true, MimesManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so only a Context bound under that qualifier
    // satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", MimesManager.class, getClass().getClassLoader());
    cps = (Binding<UnauthenticatedCloudPublishingService>) linker.requestBinding("com.renrilor.binder.android.rest.UnauthenticatedCloudPublishingService", MimesManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(cps);
  }

  @Override
  public MimesManager get() {
    return new MimesManager(context.get(), cps.get());
  }

}
