package com.renrilor.binder.android.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify!
 */
public final class ImportChoiceActivity$$InjectAdapter extends Binding<ImportChoiceActivity> implements Provider<ImportChoiceActivity>, MembersInjector<ImportChoiceActivity> {
  private Binding<AuthenticatedActivity> supertype;

  public ImportChoiceActivity$$InjectAdapter() {
    super("com.renrilor.binder.android.app.ImportChoiceActivity", "members/com.renrilor.binder.android.app.ImportChoiceActivity", NOT_SINGLETON, ImportChoiceActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The activity declares no injected fields of its own; AuthenticatedActivity's members come
    // through its own adapter, whose keys match the modules' qualified bindings.
    supertype = (Binding<AuthenticatedActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.AuthenticatedActivity", ImportChoiceActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImportChoiceActivity get() {
    ImportChoiceActivity result = new ImportChoiceActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImportChoiceActivity object) {
    supertype.injectMembers(object);
  }

}
