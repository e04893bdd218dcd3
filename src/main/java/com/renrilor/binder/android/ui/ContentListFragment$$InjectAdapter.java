package com.renrilor.binder.android.ui;

import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.controller.SyncController;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the fields, constructor, and methods of {@link ContentListFragment}
 * to their {@link dagger.Module}-provided values.
 */
public final class ContentListFragment$$InjectAdapter extends Binding<ContentListFragment>
    implements Provider<ContentListFragment>, MembersInjector<ContentListFragment> {
  private Binding<File> docDirectory;
  private Binding<ThreadAwareBus> mBus;
  private Binding<SyncController> mSyncController;
  private Binding<OfflineModeManager> offlineManager;

  /**
   * Creates a new binding to the provider for all of ContentListFragment's
   * {@link javax.inject.Inject @Inject} fields.
   */
  public ContentListFragment$$InjectAdapter() {
    // The false argument means the binding is not a singleton, so each get() builds a new
    // fragment.
    super("com.renrilor.binder.android.ui.ContentListFragment", "members/com.renrilor.binder.android.ui.ContentListFragment", false, ContentListFragment.class);
  }

  /** Creates a new binding with references to the provider to this binding's dependencies. */
  @Override
  public void attach(Linker linker) {
    // The key must match the @ForConfig("DocumentDirectory") File provided by a module, otherwise
    // linking fails. The same holds for the other three keys.
    docDirectory = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", ContentListFragment.class, getClass().getClassLoader());
    mBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", ContentListFragment.class, getClass().getClassLoader());
    mSyncController = (Binding<SyncController>) linker.requestBinding("com.renrilor.binder.android.controller.SyncController", ContentListFragment.class, getClass().getClassLoader());
    offlineManager = (Binding<OfflineModeManager>) linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", ContentListFragment.class, getClass().getClassLoader());
  }

  /** Adds this binding's member dependencies to {@code dependencies}. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> dependencies) {
    dependencies.add(docDirectory);
    dependencies.add(mBus);
    dependencies.add(mSyncController);
    dependencies.add(offlineManager);
  }

  /** Creates a new {@link ContentListFragment} and injects its members. */
  @Override
  public ContentListFragment get() {
    // Constructs the fragment and injects its members. The fragment still needs its arguments set
    // by newInstance.
    ContentListFragment result = new ContentListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentListFragment object) {
    // Assigns the fields directly, so they must stay non-private in ContentListFragment. The
    // fragment itself is injected through the object graph in onActivityCreated.
    object.docDirectory = docDirectory.get();
    object.mBus = mBus.get();
    object.mSyncController = mSyncController.get();
    object.offlineManager = offlineManager.get();
  }
}
