/*
 * Supplies GcmBroadcastReceiver instances to the object graph and fills the event bus and
 * user-state fields of receivers created elsewhere. attach resolves both dependencies through the
 * Linker and must run before get or injectMembers, which read those bindings. get builds a
 * receiver with the no-argument constructor and hands it to injectMembers.
 */
package com.renrilor.binder.android.gcm;

import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class injector for GcmBroadcastReceiver.
 */
public final class GcmBroadcastReceiver$$InjectAdapter
    extends Binding<GcmBroadcastReceiver> implements Provider<GcmBroadcastReceiver>, MembersInjector<GcmBroadcastReceiver> {
  private Binding<ThreadAwareBus> _eventBus;
  private Binding<UserInfoState> _userInfoState;

  public GcmBroadcastReceiver$$InjectAdapter() {
    // The false argument leaves the binding unscoped, so each get call returns a new receiver.
    super("com.renrilor.binder.android.gcm.GcmBroadcastReceiver",
        "members/com.renrilor.binder.android.gcm.GcmBroadcastReceiver",
        false,
        GcmBroadcastReceiver.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _eventBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", GcmBroadcastReceiver.class, getClass().getClassLoader());
    _userInfoState = (Binding<UserInfoState>) linker.requestBinding("com.renrilor.binder.android.state.UserInfoState", GcmBroadcastReceiver.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so they go in the members set and the provision set
    // stays empty.
    injectMembersBindings.add(_eventBus);
    injectMembersBindings.add(_userInfoState);
  }

  @Override public GcmBroadcastReceiver get() {
    GcmBroadcastReceiver result = new GcmBroadcastReceiver();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(GcmBroadcastReceiver object) {
    object._eventBus = _eventBus.get();
    object._userInfoState = _userInfoState.get();
  }

}
