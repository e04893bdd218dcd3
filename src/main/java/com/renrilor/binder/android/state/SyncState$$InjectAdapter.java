package com.renrilor.binder.android.state;

import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation which will inject the '@com.renrilor.binder.android.module.ForConfig(value=SyncState)/android.content.SharedPreferences' dependencies of {@code SyncState}.
 *
 * Note: This class was generated using dagger's compiler and should not be modified by hand.
 *
 * @see SyncState#SyncState(android.content.SharedPreferences)
 * @generated
 */
public final class SyncState$$InjectAdapter extends Binding<SyncState> implements Provider<SyncState> {

  private Binding<SharedPreferences> preferences;

  /**
   * Creates a new {@code SyncState$$InjectAdapter} for {@code SyncState}.
   *
   * @generated
   */
  public SyncState$$InjectAdapter() {
    super("com.renrilor.binder.android.state.SyncState", "members/com.renrilor.binder.android.state.SyncState", true, SyncState.class);
  }

  /**
   * Links the constructor bindings from this {@code SyncState$$InjectAdapter}.
   *
   * @param linker the linker to link with
   * @generated
   */
  @Override
  public void attach(Linker linker) {
    preferences = (Binding<SharedPreferences>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=SyncState)/android.content.SharedPreferences", SyncState.class, getClass().getClassLoader());
  }

  /**
   * Gets the set of bindings which should be injected to this {@code SyncState$$InjectAdapter}.
   * Note: The dependencies should not be modified by the returned implementations.
   *
   * @param injectMembersBindings the injectMembers bindings
   * @param injectConstructorBindings the injectConstructor bindings
   * @generated
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectConstructorBindings) {
    injectMembersBindings.add(preferences);
  }

  /**
   * Returns a fully-injected instance of {@code SyncState}.
   *
   * @return a fully-injected instance of {@code SyncState}.
   * @generated
   */
  @Override
  public SyncState get() {
    SyncState result = new SyncState(preferences.get());
    return result;
  }

}
