/*
 * Builds GcmController for the object graph through its injected constructor. attach resolves the
 * five constructor arguments through the Linker, among them the application-qualified Context.
 * getDependencies reports them as provision dependencies. get fetches each one and calls the
 * constructor, so attach must have run first.
 */
package com.renrilor.binder.android.gcm;

import android.content.Context;

import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class injector for GcmController.
 */
public final class GcmController$$InjectAdapter
    extends Binding<GcmController> implements Provider<GcmController> {
  private Binding<Context> context;
  private Binding<GcmState> state;
  private Binding<ThreadAwareBus> eventBus;
  private Binding<UserInfoState> userInfo;
  private Binding<AccountStore> accountStore;

  public GcmController$$InjectAdapter() {
    // The true argument makes the binding a singleton, matching the @Singleton on GcmController,
    // so the constructor and its startup version check run once per graph.
    super("com.renrilor.binder.android.gcm.GcmController",
        "members/com.renrilor.binder.android.gcm.GcmController",
        true,
        GcmController.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so only a Context bound with that qualifier
    // satisfies it, not a plain Context binding.
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", GcmController.class, getClass().getClassLoader());
    state = (Binding<GcmState>) linker.requestBinding("com.renrilor.binder.android.gcm.GcmState", GcmController.class, getClass().getClassLoader());
    eventBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", GcmController.class, getClass().getClassLoader());
    userInfo = (Binding<UserInfoState>) linker.requestBinding("com.renrilor.binder.android.state.UserInfoState", GcmController.class, getClass().getClassLoader());
    accountStore = (Binding<AccountStore>) linker.requestBinding("com.renrilor.android.common.authprovider.AccountStore", GcmController.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(state);
    getBindings.add(eventBus);
    getBindings.add(userInfo);
    getBindings.add(accountStore);
  }

  @Override public GcmController get() {
    // Argument order must match the GcmController constructor: context, state, bus, user info,
    // account store.
    return new GcmController(context.get(), state.get(), eventBus.get(), userInfo.get(), accountStore.get());
  }

}
