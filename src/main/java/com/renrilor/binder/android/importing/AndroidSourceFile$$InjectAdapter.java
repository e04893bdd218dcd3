/*
 * Dagger members injector for AndroidSourceFile. attach resolves the MimesManager binding and the
 * SourceFile members binding, and getDependencies lists both as members-injection dependencies.
 * injectMembers sets _mimesManager and then hands the object to the supertype injector for
 * inherited fields.
 */
package com.renrilor.binder.android.importing;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AndroidSourceFile$$InjectAdapter extends Binding<AndroidSourceFile> implements MembersInjector<AndroidSourceFile> {
  private Binding<MimesManager> _mimesManager;
  private Binding<SourceFile> supertype;

  public AndroidSourceFile$$InjectAdapter() {
    // The null provide key means that this adapter injects members into existing objects and never
    // constructs one.
    super(null, "members/com.renrilor.binder.android.importing.AndroidSourceFile", false, AndroidSourceFile.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _mimesManager = (Binding<MimesManager>) linker.requestBinding("com.renrilor.binder.android.importing.MimesManager", AndroidSourceFile.class, getClass().getClassLoader());
    supertype = (Binding<SourceFile>) linker.requestBinding("members/com.renrilor.binder.android.importing.SourceFile", AndroidSourceFile.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_mimesManager);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(AndroidSourceFile object) {
    // The direct field assignment works because _mimesManager is protected and this adapter sits
    // in the same package.
    object._mimesManager = _mimesManager.get();
    supertype.injectMembers(object);
  }

}
