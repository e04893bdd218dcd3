package com.renrilor.binder.android.authentication;

import android.content.Context;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<OfflineModeManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * - Injecting the annotated constructor {@link OfflineModeManager#OfflineModeManager(Context,EdudentityAuthenticationProvider)}
 * - Resolving requested bindings for {@link Context}.
 * - Resolving requested bindings for {@link EdudentityAuthenticationProvider}.
 * - Return instances of {@link OfflineModeManager}
 */
public final class OfflineModeManager$$InjectAdapter extends Binding<OfflineModeManager> implements Provider<OfflineModeManager> {
  /**
   * These stay null until attach() runs.
   */
  private Binding<Context> context;
  private Binding<EdudentityAuthenticationProvider> provider;

  /**
   * Creates a binding for {@link OfflineModeManager}.
   */
  public OfflineModeManager$$InjectAdapter() {
    // "true" marks the binding as a singleton, matching @Singleton on OfflineModeManager.
    super("com.renrilor.binder.android.authentication.OfflineModeManager", "members/com.renrilor.binder.android.authentication.OfflineModeManager", true, OfflineModeManager.class);
  }

  /**
   * Links the bindings for {@link OfflineModeManager}.
   *
   * @param linker the linker used to lazily link bindings for {@link OfflineModeManager}.
   */
  @Override
  public void attach(Linker linker) {
    // The qualifier is part of the key, so an unqualified Context binding does not satisfy it.
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", OfflineModeManager.class, getClass().getClassLoader());
    provider = (Binding<EdudentityAuthenticationProvider>) linker.requestBinding("com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider", OfflineModeManager.class, getClass().getClassLoader());
  }

  /**
   * Adds the transitive dependencies of {@link OfflineModeManager} to the given set.
   *
   * @param getBindings the set of transitive dependencies for the non-library binding graph.
   * @param injectMembersBindings the set of transitive dependencies for the members-injection binding graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are constructor dependencies. There are no injected fields, so injectMembersBindings is
    // left empty.
    getBindings.add(context);
    getBindings.add(provider);
  }

  /**
   * Returns a fully-injected instance of {@link OfflineModeManager}.
   *
   * @return a fully-injected instance of {@link OfflineModeManager}.
   */
  @Override
  public OfflineModeManager get() {
    // The argument order must match the constructor, which takes context and then provider.
    OfflineModeManager result = new OfflineModeManager(context.get(), provider.get());
    return result;
  }

}
