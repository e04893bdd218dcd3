package com.renrilor.binder.android.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * EulaActivity has no injected fields of its own: injection goes straight on to
 * AuthenticatedActivity's members and up the chain.
 */
public final class EulaActivity$$InjectAdapter extends Binding<EulaActivity> implements Provider<EulaActivity>, MembersInjector<EulaActivity> {
  private Binding<AuthenticatedActivity> supertype;

  public EulaActivity$$InjectAdapter() {
    super("com.renrilor.binder.android.app.EulaActivity", "members/com.renrilor.binder.android.app.EulaActivity", false, EulaActivity.class);
  }

  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    supertype = (Binding<AuthenticatedActivity>)linker.requestBinding("members/com.renrilor.binder.android.app.AuthenticatedActivity", EulaActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override 
  public EulaActivity get() {
    EulaActivity result = new EulaActivity();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(EulaActivity object) {
    supertype.injectMembers(object);
  }

}
