package com.renrilor.binder.android.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * SelectCollectionActivity has no injected fields of its own; this hands its injection to
 * AuthenticatedActivity's members binding and on up the chain.
 */
public final class SelectCollectionActivity$$InjectAdapter extends Binding<SelectCollectionActivity> implements Provider<SelectCollectionActivity>, MembersInjector<SelectCollectionActivity> {
  private Binding<AuthenticatedActivity> supertype;

  public SelectCollectionActivity$$InjectAdapter() {
    super("com.renrilor.binder.android.app.SelectCollectionActivity", "members/com.renrilor.binder.android.app.SelectCollectionActivity", false, SelectCollectionActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    supertype = (Binding<AuthenticatedActivity>)linker.requestBinding("members/com.renrilor.binder.android.app.AuthenticatedActivity", SelectCollectionActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public SelectCollectionActivity get() {
    SelectCollectionActivity result = new SelectCollectionActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SelectCollectionActivity object) {
    supertype.injectMembers(object);
  }

}
