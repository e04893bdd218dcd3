/*
 * Lets a Dagger object graph build and fill a LogoutFragment by setting its bus, authentication
 * provider and offline manager. attach resolves the three bindings by key, getDependencies reports
 * them, and get or injectMembers reads them. attach must run first, because the fields stay null
 * until it does.
 */
package com.renrilor.binder.android.ui.headless;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from dagger to LogoutFragment
 */
public final class LogoutFragment$$InjectAdapter extends Binding<LogoutFragment> implements Provider<LogoutFragment>, MembersInjector<LogoutFragment> {
  private Binding<ThreadAwareBus> mBus;
  private Binding<EdudentityAuthenticationProvider> mProvider;
  private Binding<OfflineModeManager> offlineManager;

  public LogoutFragment$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get call constructs a new
    // LogoutFragment.
    super("com.renrilor.binder.android.ui.headless.LogoutFragment", "members/com.renrilor.binder.android.ui.headless.LogoutFragment", false, LogoutFragment.class);
  }

  @Override 
  public void attach(Linker linker) {
    mBus = (Binding<ThreadAwareBus>)linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", LogoutFragment.class, getClass().getClassLoader());
    mProvider = (Binding<EdudentityAuthenticationProvider>)linker.requestBinding("com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider", LogoutFragment.class, getClass().getClassLoader());
    // Each lookup names LogoutFragment as the class requiring the binding.
    offlineManager = (Binding<OfflineModeManager>)linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", LogoutFragment.class, getClass().getClassLoader());
  }

  @Override 
  public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> allBindings) {
    // All three bindings are reported in allBindings, and none in injectableBindings.
    allBindings.add(mBus);
    allBindings.add(mProvider);
    allBindings.add(offlineManager);
  }

  @Override public LogoutFragment get() {
    LogoutFragment result = new LogoutFragment();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(LogoutFragment object) {
    // Only these three fields are set; no superclass binding is requested.
    object.mBus = mBus.get();
    object.mProvider = mProvider.get();
    object.offlineManager = offlineManager.get();
  }
}
