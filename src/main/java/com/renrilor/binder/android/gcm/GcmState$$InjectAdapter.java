/*
 * Dagger binding, flagged as a singleton in its constructor, that provides GcmState. attach looks
 * up the application-qualified Context binding, getDependencies reports it as a get-dependency,
 * and get builds a GcmState from that Context.
 */
package com.renrilor.binder.android.gcm;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class GcmState$$InjectAdapter extends Binding<GcmState> implements Provider<GcmState> {
  private Binding<Context> appContext;

  public GcmState$$InjectAdapter() {
    super("com.renrilor.binder.android.gcm.GcmState", "members/com.renrilor.binder.android.gcm.GcmState", true, GcmState.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The key names the Context qualified with ForApplication, so it must match the key that
    // Context is provided under.
    appContext = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", GcmState.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(appContext);
  }

  @Override public GcmState get() {
    return new GcmState(appContext.get());
  }
}
