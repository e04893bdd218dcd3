/*
 * Injects AbstractCollectionActivity's SyncController field, then passes the same object to the
 * AuthenticatedActivity members binding so the superclass's injected fields are filled too. attach
 * must run first.
 */
package com.renrilor.binder.android.app;

import com.renrilor.binder.android.controller.SyncController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractCollectionActivity$$InjectAdapter extends Binding<AbstractCollectionActivity> implements MembersInjector<AbstractCollectionActivity> {
  private Binding<SyncController> mSyncController;
  private Binding<AuthenticatedActivity> supertype;

  public AbstractCollectionActivity$$InjectAdapter() {
    // A null provide key means the graph can only inject an existing activity, never create one.
    super(null, "members/com.renrilor.binder.android.app.AbstractCollectionActivity", false, AbstractCollectionActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mSyncController = (Binding<SyncController>) linker.requestBinding("com.renrilor.binder.android.controller.SyncController", AbstractCollectionActivity.class, getClass().getClassLoader());
    // The members/ key asks for AuthenticatedActivity's field injector rather than a way to
    // construct it.
    supertype = (Binding<AuthenticatedActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.AuthenticatedActivity", AbstractCollectionActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSyncController);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(AbstractCollectionActivity object) {
    object.mSyncController = mSyncController.get();
    supertype.injectMembers(object);
  }
}
