/*
 * Lets a Dagger object graph build and fill an EulaCheckFragment by setting its two @Inject
 * fields. attach resolves the bindings, getDependencies reports them, and get or injectMembers
 * uses them, so attach must come first.
 */
package com.renrilor.binder.android.ui.headless;

import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from dagger to EulaCheckFragment
 */
public final class EulaCheckFragment$$InjectAdapter extends Binding<EulaCheckFragment> implements Provider<EulaCheckFragment>, MembersInjector<EulaCheckFragment> {
  private Binding<UserInfoState> userInfoState;
  private Binding<ThreadAwareBus> mBus;

  public EulaCheckFragment$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get call returns a new fragment.
    super("com.renrilor.binder.android.ui.headless.EulaCheckFragment", "members/com.renrilor.binder.android.ui.headless.EulaCheckFragment", false, EulaCheckFragment.class);
  }

  @Override 
  public void attach(Linker linker) {
    userInfoState = (Binding<UserInfoState>)linker.requestBinding("com.renrilor.binder.android.state.UserInfoState", EulaCheckFragment.class, getClass().getClassLoader());
    mBus = (Binding<ThreadAwareBus>)linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", EulaCheckFragment.class, getClass().getClassLoader());
  }

  @Override 
  public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> allBindings) {
    // Both bindings are listed only in allBindings.
    allBindings.add(userInfoState);
    allBindings.add(mBus);
  }

  @Override public EulaCheckFragment get() {
    EulaCheckFragment result = new EulaCheckFragment();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(EulaCheckFragment object) {
    // No members/ superclass binding is requested, so injection sets only these two fields.
    object.userInfoState = userInfoState.get();
    object.mBus = mBus.get();
  }
}
