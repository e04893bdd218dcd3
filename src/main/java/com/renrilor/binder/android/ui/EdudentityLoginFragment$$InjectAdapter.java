/*
 * Supplies EdudentityLoginFragment instances to Dagger and fills their two injected fields. attach
 * asks the linker for the ThreadAwareBus and LoginController bindings, and getDependencies reports
 * both as members-injection dependencies. injectMembers copies each binding's value into the
 * fragment, and get builds a fragment with its no-argument constructor and then injects it. attach
 * must run before get or injectMembers, or the binding fields are still null.
 */
package com.renrilor.binder.android.ui;

import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EdudentityLoginFragment$$InjectAdapter extends Binding<com.renrilor.binder.android.ui.EdudentityLoginFragment> implements Provider<com.renrilor.binder.android.ui.EdudentityLoginFragment>, MembersInjector<com.renrilor.binder.android.ui.EdudentityLoginFragment> {
  private Binding<ThreadAwareBus> mBus;
  private Binding<LoginController> mControler;

  public EdudentityLoginFragment$$InjectAdapter() {
    // Registers under the class name for provision and under the members/ key for field injection,
    // and not as a singleton.
    super("com.renrilor.binder.android.ui.EdudentityLoginFragment", "members/com.renrilor.binder.android.ui.EdudentityLoginFragment", false, com.renrilor.binder.android.ui.EdudentityLoginFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The requested keys are the fully qualified names of the field types being bound.
    mBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", com.renrilor.binder.android.ui.EdudentityLoginFragment.class, getClass().getClassLoader());
    mControler = (Binding<LoginController>) linker.requestBinding("com.renrilor.binder.android.authentication.LoginController", com.renrilor.binder.android.ui.EdudentityLoginFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mControler);
  }

  @Override
  public com.renrilor.binder.android.ui.EdudentityLoginFragment get() {
    com.renrilor.binder.android.ui.EdudentityLoginFragment result = new com.renrilor.binder.android.ui.EdudentityLoginFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.renrilor.binder.android.ui.EdudentityLoginFragment object) {
    object.mBus = mBus.get();
    object.mControler = mControler.get();
  }
}
