/*
 * Supplies QuotaManager instances to the dependency graph from four dependencies: the application
 * Context, the cloud publishing service, the event bus and the offline mode manager. attach
 * requests a binding for each by key, getDependencies lists all four so the graph can validate and
 * link them, and get calls the constructor with their current values. attach must run before get,
 * because the fields are null until then.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;

import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class QuotaManager$$InjectAdapter extends Binding<QuotaManager> implements Provider<QuotaManager> {
  private Binding<Context> context;
  private Binding<CloudPublishingService> cps;
  private Binding<ThreadAwareBus> eventBus;
  private Binding<OfflineModeManager> offlineManager;

  public QuotaManager$$InjectAdapter() {
    // The provide and members keys are the class name, the true flag marks the binding singleton
    // to match the class's @Singleton, and QuotaManager.class is recorded as the requirer.
    super("com.renrilor.binder.android.importing.QuotaManager", "members/com.renrilor.binder.android.importing.QuotaManager", true, QuotaManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", QuotaManager.class, getClass().getClassLoader());
    cps = (Binding<CloudPublishingService>) linker.requestBinding("com.renrilor.binder.android.rest.CloudPublishingService", QuotaManager.class, getClass().getClassLoader());
    eventBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", QuotaManager.class, getClass().getClassLoader());
    offlineManager = (Binding<OfflineModeManager>) linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", QuotaManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(cps);
    getBindings.add(eventBus);
    getBindings.add(offlineManager);
  }

  @Override
  public QuotaManager get() {
    return new QuotaManager(context.get(), cps.get(), eventBus.get(), offlineManager.get());
  }

}
