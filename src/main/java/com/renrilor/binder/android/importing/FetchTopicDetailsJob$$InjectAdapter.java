package com.renrilor.binder.android.importing;

import com.renrilor.binder.android.authentication.UserContextStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} to inject fields and methods for {@link FetchTopicDetailsJob} when the
 * object graph is being created.
 *
 * The injected adapter is a 'members injector' that is immediately ready to start injecting
 * fields and methods into an existing {@link FetchTopicDetailsJob} instance.
 */
public final class FetchTopicDetailsJob$$InjectAdapter extends Binding<FetchTopicDetailsJob>
    implements MembersInjector<FetchTopicDetailsJob> {

  /**
   * These stay null until attach() resolves them through the Linker.
   */
  private Binding<UserContextStore> _userContextStore;
  private Binding<MimesManager> _mimesManager;

  public FetchTopicDetailsJob$$InjectAdapter() {
    // The null provides key means this binding only injects into an instance that already exists
    // and never constructs one, hence the "members/" key.
    super(
        null, // Provides key.
        "members/com.renrilor.binder.android.importing.FetchTopicDetailsJob",
        false, // This is not a singleton.
        FetchTopicDetailsJob.class);
  }

  /**
   * Called at the beginning of object graph creation; store off adapters for all injected fields
   * or methods.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key strings are fully-qualified type names and must match the types of the injected
    // fields.
    _userContextStore = (Binding<UserContextStore>) linker.requestBinding(
        "com.renrilor.binder.android.authentication.UserContextStore",
        FetchTopicDetailsJob.class, getClass().getClassLoader());
    _mimesManager = (Binding<MimesManager>) linker.requestBinding(
        "com.renrilor.binder.android.importing.MimesManager",
        FetchTopicDetailsJob.class, getClass().getClassLoader());
  }

  /**
   * Called after infos are resolved, but before they are used to inject anything. Use this to add
   * whatever infos this {@link Binding} requires to perform the injections to the passed-in
   * collection. This collection will be passed back into {@link #injectMembers}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field injections, so they go into injectMembersBindings. Nothing goes into
    // getBindings because no constructor is injected.
    injectMembersBindings.add(_userContextStore);
    injectMembersBindings.add(_mimesManager);
  }

  /**
   * Called as last step of object creation - perform all injections here.
   */
  @Override
  public void injectMembers(FetchTopicDetailsJob object) {
    // These direct assignments only work while the two fields stay non-private.
    object._userContextStore = _userContextStore.get();
    object._mimesManager = _mimesManager.get();
  }
}
