/*
 * Dagger binding for CollectionActivity that can both create an instance and inject one. attach
 * resolves the document directory File, the OfflineModeManager and the AbstractCollectionActivity
 * members binding. injectMembers fills the two fields, then delegates the rest of the chain to
 * that supertype binding. getDependencies puts all three in the members set and adds nothing to
 * the get set.
 */
package com.renrilor.binder.android.app;

import com.renrilor.binder.android.authentication.OfflineModeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

public final class CollectionActivity$$InjectAdapter extends Binding<CollectionActivity> implements Provider<CollectionActivity>, MembersInjector<CollectionActivity> {
  private Binding<File> docDirectory;
  private Binding<OfflineModeManager> offlineManager;
  private Binding<AbstractCollectionActivity> supertype;

  public CollectionActivity$$InjectAdapter() {
    // Unlike the members-only adapters, this one is given a provide key, which lets the graph
    // resolve CollectionActivity itself through get.
    super("com.renrilor.binder.android.app.CollectionActivity", "members/com.renrilor.binder.android.app.CollectionActivity", false, CollectionActivity.class);
  }

  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    docDirectory = (Binding<File>)linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", CollectionActivity.class, getClass().getClassLoader());
    offlineManager = (Binding<OfflineModeManager>)linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", CollectionActivity.class, getClass().getClassLoader());
    supertype = (Binding<AbstractCollectionActivity>)linker.requestBinding("members/com.renrilor.binder.android.app.AbstractCollectionActivity", CollectionActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(docDirectory);
    injectMembersBindings.add(offlineManager);
    injectMembersBindings.add(supertype);
  }

  @Override 
  public CollectionActivity get() {
    // The activity is built with its no-argument constructor and injected at once, so the returned
    // instance already has every field set.
    CollectionActivity result = new CollectionActivity();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(CollectionActivity object) {
    object.docDirectory = docDirectory.get();
    object.offlineManager = offlineManager.get();
    supertype.injectMembers(object);
  }

}
