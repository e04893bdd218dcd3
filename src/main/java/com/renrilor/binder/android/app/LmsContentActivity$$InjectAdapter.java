package com.renrilor.binder.android.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify!
 */
public final class LmsContentActivity$$InjectAdapter extends Binding<LmsContentActivity> implements Provider<LmsContentActivity>, MembersInjector<LmsContentActivity> {
  private Binding<AuthenticatedActivity> supertype;

  public LmsContentActivity$$InjectAdapter() {
    super("com.renrilor.binder.android.app.LmsContentActivity", "members/com.renrilor.binder.android.app.LmsContentActivity", NOT_SINGLETON, LmsContentActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The activity declares no injected fields of its own; AuthenticatedActivity's members come
    // through its own adapter, whose keys match the modules' qualified bindings.
    supertype = (Binding<AuthenticatedActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.AuthenticatedActivity", LmsContentActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public LmsContentActivity get() {
    LmsContentActivity result = new LmsContentActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LmsContentActivity object) {
    supertype.injectMembers(object);
  }

}
