/*
 * Supplies Dagger with DownloadProgressDialog instances and fills their injected fields. attach
 * asks the linker for three bindings by key: the qualified File, the qualified Context, and the
 * members binding of BaseDialogFragment. getDependencies reports all three as members-injection
 * dependencies. get builds a dialog and passes it to injectMembers, which sets the two fields and
 * then lets the supertype binding fill the inherited ones. attach has to run before get or
 * injectMembers, because the three bindings stay null until then.
 */
package com.renrilor.binder.android.ui.dialog;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

public final class DownloadProgressDialog$$InjectAdapter extends Binding<DownloadProgressDialog> implements Provider<DownloadProgressDialog>, MembersInjector<DownloadProgressDialog> {
  private Binding<File> mDirectory;
  private Binding<Context> mApplicationContext;
  private Binding<BaseDialogFragment> supertype;

  public DownloadProgressDialog$$InjectAdapter() {
    // Registers the provide key and the members key for the class. The false flag marks the
    // binding as not a singleton, so each get builds a new dialog.
    super("com.renrilor.binder.android.ui.dialog.DownloadProgressDialog", "members/com.renrilor.binder.android.ui.dialog.DownloadProgressDialog", false, DownloadProgressDialog.class);
  }

  @Override
  public void attach(Linker linker) {
    mDirectory = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", DownloadProgressDialog.class, getClass().getClassLoader());
    mApplicationContext = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", DownloadProgressDialog.class, getClass().getClassLoader());
    supertype = (Binding<BaseDialogFragment>) linker.requestBinding("members/com.renrilor.binder.android.ui.dialog.BaseDialogFragment", DownloadProgressDialog.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDirectory);
    injectMembersBindings.add(mApplicationContext);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DownloadProgressDialog get() {
    DownloadProgressDialog result = new DownloadProgressDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DownloadProgressDialog object) {
    object.mDirectory = mDirectory.get();
    object.mApplicationContext = mApplicationContext.get();
    supertype.injectMembers(object);
  }

}
