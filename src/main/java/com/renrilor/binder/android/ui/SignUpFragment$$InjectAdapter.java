/*
 * Supplies and fills SignUpFragment instances for a Dagger object graph. attach first asks the
 * linker for one binding per injected type, each keyed by its fully qualified class name, and
 * getDependencies reports those three bindings as members-injection dependencies. injectMembers
 * copies each binding's current value into the matching package-visible field. get builds a new
 * fragment with the no-argument constructor and then runs injectMembers on it, so attach must run
 * before get or injectMembers, or the binding fields are still null.
 */
package com.renrilor.binder.android.ui;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject dependencies into SignUpFragment.
 */
public final class SignUpFragment$$InjectAdapter extends Binding<SignUpFragment> implements Provider<SignUpFragment>, MembersInjector<SignUpFragment> {
  private Binding<ThreadAwareBus> mBus;
  private Binding<LoginController> mControler;
  private Binding<EdudentityAuthenticationProvider> mAuthProvider;

  public SignUpFragment$$InjectAdapter() {
    // The provider key is the class name and the members key carries a members/ prefix; false
    // marks the binding as not a singleton, so each get call returns a new fragment.
    super("com.renrilor.binder.android.ui.SignUpFragment", "members/com.renrilor.binder.android.ui.SignUpFragment", false, SignUpFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", SignUpFragment.class, getClass().getClassLoader());
    mControler = (Binding<LoginController>) linker.requestBinding("com.renrilor.binder.android.authentication.LoginController", SignUpFragment.class, getClass().getClassLoader());
    mAuthProvider = (Binding<EdudentityAuthenticationProvider>) linker.requestBinding("com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider", SignUpFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mControler);
    injectMembersBindings.add(mAuthProvider);
  }

  @Override
  public SignUpFragment get() {
    SignUpFragment result = new SignUpFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignUpFragment object) {
    object.mBus = mBus.get();
    object.mControler = mControler.get();
    object.mAuthProvider = mAuthProvider.get();
  }
}
