/*
 * Supplies EntryPagerFragment instances with their ThreadAwareBus field filled. The linker first
 * calls attach, which resolves the bus binding. get then constructs a new fragment and runs
 * injectMembers, which copies the bus from that binding into the fragment's mBus.
 */
package com.renrilor.binder.android.ui;

import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.Binding} that performs constructor and field injections for {@code EntryPagerFragment}.
 */
public final class EntryPagerFragment$$InjectAdapter extends Binding<EntryPagerFragment> implements Provider<EntryPagerFragment>, MembersInjector<EntryPagerFragment> {
  private Binding<ThreadAwareBus> mBus;

  public EntryPagerFragment$$InjectAdapter() {
    // NOT_SINGLETON means every call to get builds a new fragment.
    super("com.renrilor.binder.android.ui.EntryPagerFragment", "members/com.renrilor.binder.android.ui.EntryPagerFragment", NOT_SINGLETON, EntryPagerFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", EntryPagerFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The bus is reported only as a members dependency because the fragment's constructor takes no
    // arguments.
    injectMembersBindings.add(mBus);
  }

  @Override
  public EntryPagerFragment get() {
    EntryPagerFragment result = new EntryPagerFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EntryPagerFragment object) {
    // attach must have run first, since this binding's mBus is null until then.
    object.mBus = mBus.get();
  }
}
