/*
 * Fills the six injected fields of GcmController.GcmService, the background service that works
 * through pending push registrations and deregistrations. attach resolves each dependency through
 * the Linker. getDependencies lists all of them as members bindings, since none reach a
 * constructor. injectMembers copies one value into each field. get builds the service with its
 * no-argument constructor and injects it the same way, and it too needs attach to have run first.
 */
package com.renrilor.binder.android.gcm;

import com.renrilor.android.authprovider.edudentity.EdudentityAppContext;
import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit.RestAdapter;

/**
 * A per-class injector for GcmController.GcmService.
 */
public final class GcmController$GcmService$$InjectAdapter
    extends Binding<GcmController.GcmService> implements Provider<GcmController.GcmService>, MembersInjector<GcmController.GcmService> {
  private Binding<GcmController> _gcmController;
  private Binding<GcmState> _state;
  private Binding<ThreadAwareBus> _eventBus;
  private Binding<RestAdapter.LogLevel> _restLogLevel;
  private Binding<EdudentityAppContext> _edudentityAppContext;
  private Binding<AccountStore> _accountStore;

  public GcmController$GcmService$$InjectAdapter() {
    // Unscoped: each get call creates a separate service object, while the GcmController it
    // receives still comes from that class's singleton binding.
    super("com.renrilor.binder.android.gcm.GcmController$GcmService",
        "members/com.renrilor.binder.android.gcm.GcmController$GcmService",
        false,
        GcmController.GcmService.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Requesting GcmController here gives the service the same controller that the rest of the
    // graph uses, and with it the same cached registration id and synchronized lock.
    _gcmController = (Binding<GcmController>) linker.requestBinding("com.renrilor.binder.android.gcm.GcmController", GcmController.GcmService.class, getClass().getClassLoader());
    _state = (Binding<GcmState>) linker.requestBinding("com.renrilor.binder.android.gcm.GcmState", GcmController.GcmService.class, getClass().getClassLoader());
    _eventBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", GcmController.GcmService.class, getClass().getClassLoader());
    // The nested LogLevel type is keyed by its binary name, with a dollar sign separating the
    // outer and inner class.
    _restLogLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", GcmController.GcmService.class, getClass().getClassLoader());
    _edudentityAppContext = (Binding<EdudentityAppContext>) linker.requestBinding("com.renrilor.android.authprovider.edudentity.EdudentityAppContext", GcmController.GcmService.class, getClass().getClassLoader());
    _accountStore = (Binding<AccountStore>) linker.requestBinding("com.renrilor.android.common.authprovider.AccountStore", GcmController.GcmService.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_gcmController);
    injectMembersBindings.add(_state);
    injectMembersBindings.add(_eventBus);
    injectMembersBindings.add(_restLogLevel);
    injectMembersBindings.add(_edudentityAppContext);
    injectMembersBindings.add(_accountStore);
  }

  @Override public GcmController.GcmService get() {
    GcmController.GcmService result = new GcmController.GcmService();
    injectMembers(result);
    return result;
  }

  /**
   * Each field is written once. The service reads them only after the injection call in onCreate
   * returns, so the order of these assignments has no effect.
   */
  @Override public void injectMembers(GcmController.GcmService object) {
    object._gcmController = _gcmController.get();
    object._state = _state.get();
    object._eventBus = _eventBus.get();
    object._restLogLevel = _restLogLevel.get();
    object._edudentityAppContext = _edudentityAppContext.get();
    object._accountStore = _accountStore.get();
  }

}
