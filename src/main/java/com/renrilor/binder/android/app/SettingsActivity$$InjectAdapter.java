package com.renrilor.binder.android.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify!
 */
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity> implements Provider<SettingsActivity>, MembersInjector<SettingsActivity> {
  private Binding<AuthenticatedActivity> supertype;

  public SettingsActivity$$InjectAdapter() {
    super("com.renrilor.binder.android.app.SettingsActivity", "members/com.renrilor.binder.android.app.SettingsActivity", NOT_SINGLETON, SettingsActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The activity declares no injected fields of its own; AuthenticatedActivity's members come
    // through its own adapter, whose keys match the modules' qualified bindings.
    supertype = (Binding<AuthenticatedActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.AuthenticatedActivity", SettingsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsActivity get() {
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsActivity object) {
    supertype.injectMembers(object);
  }

}
