/*
 * Builds and injects DownloadDocumentsDialog objects for a Dagger 1 object graph. The Linker calls
 * attach first to look up the two bindings, and getDependencies then reports them. Only after that
 * do get and injectMembers work, since both read the bindings attach looked up. Injection sets the
 * dialog's own file field and then runs BaseDialogFragment's members binding on the same object.
 */
package com.renrilor.binder.android.ui.dialog;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for DownloadDocumentsDialog. It fills the document directory and then hands the
 * rest to BaseDialogFragment's members binding.
 */
public final class DownloadDocumentsDialog$$InjectAdapter extends Binding<DownloadDocumentsDialog> implements Provider<DownloadDocumentsDialog>, MembersInjector<DownloadDocumentsDialog> {
  private Binding<File> mDirectory;
  /**
   * Members binding of the parent class, used so that fields declared there are injected too.
   */
  private Binding<BaseDialogFragment> supertype;

  public DownloadDocumentsDialog$$InjectAdapter() {
    // The arguments are the key for providing whole objects, the key for injecting the members of
    // an existing one, not a singleton, and the class that needs it.
    super("com.renrilor.binder.android.ui.dialog.DownloadDocumentsDialog", "members/com.renrilor.binder.android.ui.dialog.DownloadDocumentsDialog", false, DownloadDocumentsDialog.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must match the @ForConfig("DocumentDirectory") qualifier on the field.
    mDirectory = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", DownloadDocumentsDialog.class, getClass().getClassLoader());
    supertype = (Binding<BaseDialogFragment>) linker.requestBinding("members/com.renrilor.binder.android.ui.dialog.BaseDialogFragment", DownloadDocumentsDialog.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDirectory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DownloadDocumentsDialog get() {
    DownloadDocumentsDialog result = new DownloadDocumentsDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DownloadDocumentsDialog object) {
    object.mDirectory = mDirectory.get();
    supertype.injectMembers(object);
  }

}
