/*
 * Dagger binding for SettingsFragment that creates instances and fills their three injected
 * fields. It then hands the same object to BaseFragment's members binding so the inherited fields
 * are filled too. `attach` must run first, because every dependency binding stays null until the
 * linker supplies it. After that, `get` builds a new fragment and `injectMembers` populates it.
 */
package com.renrilor.binder.android.ui;

import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;
import com.renrilor.binder.android.state.UserInfoState;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment>
    implements Provider<SettingsFragment>, MembersInjector<SettingsFragment> {
  /**
   * Each field holds the linked binding for one dependency and is null until `attach` sets it.
   */
  private Binding<UserInfoState> mUserInfoState;
  private Binding<OnboardingSaveUtil> mOnboardingSaveUtil;
  private Binding<OfflineModeManager> offlineManager;
  private Binding<BaseFragment> supertype;

  public SettingsFragment$$InjectAdapter() {
    super("com.renrilor.binder.android.ui.SettingsFragment", "members/com.renrilor.binder.android.ui.SettingsFragment", false, SettingsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name. SettingsFragment is passed as the
    // requester and its class loader is used to load the key.
    mUserInfoState = (Binding<UserInfoState>)linker.requestBinding("com.renrilor.binder.android.state.UserInfoState", SettingsFragment.class, getClass().getClassLoader());
    mOnboardingSaveUtil = (Binding<OnboardingSaveUtil>)linker.requestBinding("com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil", SettingsFragment.class, getClass().getClassLoader());
    offlineManager = (Binding<OfflineModeManager>)linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", SettingsFragment.class, getClass().getClassLoader());
    // The "members/" prefix asks for BaseFragment's field-injection binding rather than a provider
    // of new BaseFragment objects.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.renrilor.binder.android.ui.BaseFragment", SettingsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's dependencies for the purposes of cycle
   * detection. This method must not acquire any locks or perform any other
   * possibly-blocking operations.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings are reported only as members dependencies. The constructor used by `get`
    // takes no arguments, so the first set stays empty.
    injectMembersBindings.add(mUserInfoState);
    injectMembersBindings.add(mOnboardingSaveUtil);
    injectMembersBindings.add(offlineManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsFragment get() {
    // Uses the no-argument constructor, then fills the fields the same way an externally created
    // fragment would be filled.
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsFragment object) {
    // The subclass fields are set first and the BaseFragment fields last. Each call to `get`
    // yields the value that binding provides at that moment.
    object.mUserInfoState = mUserInfoState.get();
    object.mOnboardingSaveUtil = mOnboardingSaveUtil.get();
    object.offlineManager = offlineManager.get();
    supertype.injectMembers(object);
  }
}
