package com.renrilor.binder.android.ui;

import com.renrilor.binder.android.authentication.OfflineModeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that both creates and member-injects SettingsAboutFragment. It needs
 * OfflineModeManager and the members binding of BaseFragment.
 */
public final class SettingsAboutFragment$$InjectAdapter extends Binding<SettingsAboutFragment>
    implements Provider<SettingsAboutFragment>, MembersInjector<SettingsAboutFragment> {
  private Binding<OfflineModeManager> offlineManager;
  private Binding<BaseFragment> supertype;

  public SettingsAboutFragment$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get() builds a new fragment.
    super("com.renrilor.binder.android.ui.SettingsAboutFragment", "members/com.renrilor.binder.android.ui.SettingsAboutFragment", false, SettingsAboutFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    offlineManager = (Binding<OfflineModeManager>)linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", SettingsAboutFragment.class, getClass().getClassLoader());
    // The BaseFragment members binding is requested so that superclass fields get injected as
    // well. The flags accept that binding even if it has no injected fields.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.renrilor.binder.android.ui.BaseFragment", SettingsAboutFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's dependencies for the purposes of cycle
   * detection. This method must not acquire any locks or perform any other
   * possibly-blocking operations.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies, so they go in the second set. A new @Inject field
    // needs an entry here, in attach and in injectMembers.
    injectMembersBindings.add(offlineManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsAboutFragment get() {
    SettingsAboutFragment result = new SettingsAboutFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsAboutFragment object) {
    // The fragment's own field is set first, then the BaseFragment fields. All are set before the
    // fragment is returned or used.
    object.offlineManager = offlineManager.get();
    supertype.injectMembers(object);
  }
}
