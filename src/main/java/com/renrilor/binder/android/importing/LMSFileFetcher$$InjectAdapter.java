/*
 * Injects the members of an LMSFileFetcher. attach resolves both bindings from the linker,
 * getDependencies reports them, and injectMembers sets the app context field and then hands the
 * object to FileFetcher's members binding. attach must run before injectMembers, because both
 * binding fields start out null.
 */
package com.renrilor.binder.android.importing;

import com.d2lvalence.idkeyauth.ID2LAppContext;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link LMSFileFetcher}.
 */
public final class LMSFileFetcher$$InjectAdapter extends Binding<LMSFileFetcher> implements MembersInjector<LMSFileFetcher> {

  private Binding<ID2LAppContext> d2LAppContext;
  private Binding<FileFetcher> supertype;

  public LMSFileFetcher$$InjectAdapter() {
    super(null, "members/com.renrilor.binder.android.importing.LMSFileFetcher", false, LMSFileFetcher.class);
  }

  @Override public void attach(Linker linker) {
    d2LAppContext = (Binding<ID2LAppContext>) linker.requestBinding("com.d2lvalence.idkeyauth.ID2LAppContext", LMSFileFetcher.class, getClass().getClassLoader());
    supertype = (Binding<FileFetcher>) linker.requestBinding("members/com.renrilor.binder.android.importing.FileFetcher", LMSFileFetcher.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(d2LAppContext);
    injectMembersBindings.add(supertype);
  }

  /**
   * The subclass field is set first. The superclass members binding then fills any injected fields
   * declared on FileFetcher.
   */
  @Override public void injectMembers(LMSFileFetcher object) {
    object.d2LAppContext = d2LAppContext.get();
    supertype.injectMembers(object);
  }

}
