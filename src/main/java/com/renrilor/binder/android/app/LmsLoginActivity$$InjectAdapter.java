package com.renrilor.binder.android.app;

import com.renrilor.binder.android.authentication.UserContextStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify!
 */
public final class LmsLoginActivity$$InjectAdapter extends Binding<LmsLoginActivity> implements Provider<LmsLoginActivity>, MembersInjector<LmsLoginActivity> {
  private Binding<UserContextStore> _userContextStore;
  private Binding<AuthenticatedActivity> supertype;

  public LmsLoginActivity$$InjectAdapter() {
    super("com.renrilor.binder.android.app.LmsLoginActivity", "members/com.renrilor.binder.android.app.LmsLoginActivity", NOT_SINGLETON, LmsLoginActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _userContextStore = (Binding<UserContextStore>) linker.requestBinding("com.renrilor.binder.android.authentication.UserContextStore", LmsLoginActivity.class, getClass().getClassLoader());
    // AuthenticatedActivity's members come through its own adapter, whose keys match the
    // modules' qualified bindings.
    supertype = (Binding<AuthenticatedActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.AuthenticatedActivity", LmsLoginActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_userContextStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LmsLoginActivity get() {
    LmsLoginActivity result = new LmsLoginActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LmsLoginActivity object) {
    object._userContextStore = _userContextStore.get();
    supertype.injectMembers(object);
  }

}
