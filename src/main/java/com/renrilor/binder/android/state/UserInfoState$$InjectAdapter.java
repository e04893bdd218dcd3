package com.renrilor.binder.android.state;

import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation which will inject the '@com.renrilor.binder.android.module.ForConfig(value=UserInfoState)/android.content.SharedPreferences' dependencies of {@code UserInfoState}.
 *
 * Note: This class was generated using dagger's compiler and should not be modified by hand.
 *
 * @see UserInfoState#UserInfoState(android.content.SharedPreferences)
 * @generated
 */
public final class UserInfoState$$InjectAdapter extends Binding<UserInfoState> implements Provider<UserInfoState> {

  private Binding<SharedPreferences> preferences;

  /**
   * Creates a new {@code UserInfoState$$InjectAdapter} for {@code UserInfoState}.
   *
   * @generated
   */
  public UserInfoState$$InjectAdapter() {
    super("com.renrilor.binder.android.state.UserInfoState", "members/com.renrilor.binder.android.state.UserInfoState", true, UserInfoState.class);
  }

  /**
   * Links the constructor bindings from this {@code UserInfoState$$InjectAdapter}.
   *
   * @param linker the linker to link with
   * @generated
   */
  @Override
  public void attach(Linker linker) {
    preferences = (Binding<SharedPreferences>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=UserInfoState)/android.content.SharedPreferences", UserInfoState.class, getClass().getClassLoader());
  }

  /**
   * Gets the set of bindings which should be injected to this {@code UserInfoState$$InjectAdapter}.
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
   * Returns a fully-injected instance of {@code UserInfoState}.
   *
   * @return a fully-injected instance of {@code UserInfoState}.
   * @generated
   */
  @Override
  public UserInfoState get() {
    UserInfoState result = new UserInfoState(preferences.get());
    return result;
  }

}
