package com.renrilor.binder.android.state;

import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation which will inject the '@com.renrilor.binder.android.module.ForConfig(value=AnnotationSyncState)/android.content.SharedPreferences' dependencies of {@code AnnotationState}.
 *
 * Note: This class was generated using dagger's compiler and should not be modified by hand.
 *
 * @see AnnotationState#AnnotationState(android.content.SharedPreferences)
 * @generated
 */
public final class AnnotationState$$InjectAdapter extends Binding<AnnotationState> implements Provider<AnnotationState> {

  private Binding<SharedPreferences> preferences;

  /**
   * Creates a new {@code AnnotationState$$InjectAdapter} for {@code AnnotationState}.
   *
   * @generated
   */
  public AnnotationState$$InjectAdapter() {
    super("com.renrilor.binder.android.state.AnnotationState", "members/com.renrilor.binder.android.state.AnnotationState", false, AnnotationState.class);
  }

  /**
   * Links the constructor bindings from this {@code AnnotationState$$InjectAdapter}.
   *
   * @param linker the linker to link with
   * @generated
   */
  @Override
  public void attach(Linker linker) {
    preferences = (Binding<SharedPreferences>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=AnnotationSyncState)/android.content.SharedPreferences", AnnotationState.class, getClass().getClassLoader());
  }

  /**
   * Gets the set of bindings which should be injected to this {@code AnnotationState$$InjectAdapter}.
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
   * Returns a fully-injected instance of {@code AnnotationState}.
   *
   * @return a fully-injected instance of {@code AnnotationState}.
   * @generated
   */
  @Override
  public AnnotationState get() {
    AnnotationState result = new AnnotationState(preferences.get());
    return result;
  }

}
