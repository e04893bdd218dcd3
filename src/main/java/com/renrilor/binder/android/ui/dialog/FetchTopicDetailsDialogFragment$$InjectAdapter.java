/*
 * Supplies Dagger with FetchTopicDetailsDialogFragment instances and fills their injected fields.
 * attach resolves three bindings: UserContextStore, the job manager keyed by its full generic
 * type, and the members binding of AsyncJobDialogFragment. getDependencies hands all three over as
 * members-injection dependencies. get creates a fragment with the no-argument constructor and runs
 * injectMembers on it, which sets both fields before the supertype binding fills the inherited
 * ones. The bindings stay null until attach has run.
 */
package com.renrilor.binder.android.ui.dialog;

import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.importing.FetchTopicDetailsResult;
import com.renrilor.binder.android.util.AsyncJobManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FetchTopicDetailsDialogFragment$$InjectAdapter extends Binding<FetchTopicDetailsDialogFragment> implements Provider<FetchTopicDetailsDialogFragment>, MembersInjector<FetchTopicDetailsDialogFragment> {
  private Binding<UserContextStore> _userContextStore;
  private Binding<AsyncJobManager<FetchTopicDetailsResult>> _jobManager;
  private Binding<AsyncJobDialogFragment> supertype;

  public FetchTopicDetailsDialogFragment$$InjectAdapter() {
    super("com.renrilor.binder.android.ui.dialog.FetchTopicDetailsDialogFragment", "members/com.renrilor.binder.android.ui.dialog.FetchTopicDetailsDialogFragment", false, FetchTopicDetailsDialogFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    _userContextStore = (Binding<UserContextStore>) linker.requestBinding("com.renrilor.binder.android.authentication.UserContextStore", FetchTopicDetailsDialogFragment.class, getClass().getClassLoader());
    // The key carries the type argument, so only a binding provided for AsyncJobManager of
    // FetchTopicDetailsResult matches, not one for the raw type.
    _jobManager = (Binding<AsyncJobManager<FetchTopicDetailsResult>>) linker.requestBinding("com.renrilor.binder.android.util.AsyncJobManager<com.renrilor.binder.android.importing.FetchTopicDetailsResult>", FetchTopicDetailsDialogFragment.class, getClass().getClassLoader());
    supertype = (Binding<AsyncJobDialogFragment>) linker.requestBinding("members/com.renrilor.binder.android.ui.dialog.AsyncJobDialogFragment", FetchTopicDetailsDialogFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_userContextStore);
    injectMembersBindings.add(_jobManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FetchTopicDetailsDialogFragment get() {
    FetchTopicDetailsDialogFragment result = new FetchTopicDetailsDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FetchTopicDetailsDialogFragment object) {
    object._userContextStore = _userContextStore.get();
    object._jobManager = _jobManager.get();
    // Inherited fields are filled last, after this class's own two.
    supertype.injectMembers(object);
  }

}
