/*
 * Dagger binding for ContentDownloadService that both builds instances and fills their four
 * injected fields. attach resolves each dependency by its key string through the linker,
 * getDependencies reports them as member-injection dependencies, and get or injectMembers then
 * read each binding, so attach has to run before either of those.
 */
package com.renrilor.binder.android.service;

import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

public final class ContentDownloadService$$InjectAdapter extends Binding<ContentDownloadService> implements Provider<ContentDownloadService>, MembersInjector<ContentDownloadService> {
  private Binding<OfflineModeManager> offlineManager;
  private Binding<ContentRequestFactory> mRequestFactory;
  private Binding<ThreadAwareBus> mBus;
  private Binding<File> mDocDirectory;

  public ContentDownloadService$$InjectAdapter() {
    // The two keys name the provides binding and the members-injection binding; false marks it as
    // not a singleton, so each get creates a new service.
    super("com.renrilor.binder.android.service.ContentDownloadService", "members/com.renrilor.binder.android.service.ContentDownloadService", false, ContentDownloadService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    offlineManager = (Binding<OfflineModeManager>) linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", ContentDownloadService.class, getClass().getClassLoader());
    mRequestFactory = (Binding<ContentRequestFactory>) linker.requestBinding("com.renrilor.binder.android.service.ContentRequestFactory", ContentDownloadService.class, getClass().getClassLoader());
    mBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", ContentDownloadService.class, getClass().getClassLoader());
    // The qualifier is folded into the key string, so this resolves the File bound with
    // ForConfig("DocumentDirectory") rather than any plain File.
    mDocDirectory = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", ContentDownloadService.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependencies of a provider method.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the member-injection set rather than getBindings, since they are assigned
    // to fields of an existing object instead of being passed to a constructor.
    injectMembersBindings.add(offlineManager);
    injectMembersBindings.add(mRequestFactory);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mDocDirectory);
  }

  @Override
  public ContentDownloadService get() {
    ContentDownloadService result = new ContentDownloadService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentDownloadService object) {
    // Fields are assigned directly, which works because ContentDownloadService leaves them
    // package-private.
    object.offlineManager = offlineManager.get();
    object.mRequestFactory = mRequestFactory.get();
    object.mBus = mBus.get();
    object.mDocDirectory = mDocDirectory.get();
  }

}
