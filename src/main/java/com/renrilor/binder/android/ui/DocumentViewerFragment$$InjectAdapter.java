/*
 * Wires Dagger injection for DocumentViewerFragment. attach asks the Linker for the fragment's
 * dependencies, getDependencies reports them so the graph can be checked, and injectMembers sets
 * the document-directory File field and then hands the object to the BaseFragment members binding.
 * get creates a new fragment and injects it, so attach must run before get or injectMembers.
 */
package com.renrilor.binder.android.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

public final class DocumentViewerFragment$$InjectAdapter extends Binding<DocumentViewerFragment> implements Provider<DocumentViewerFragment>, MembersInjector<DocumentViewerFragment> {
  private Binding<java.io.File> mDirectory;
  private Binding<BaseFragment> supertype;

  public DocumentViewerFragment$$InjectAdapter() {
    super("com.renrilor.binder.android.ui.DocumentViewerFragment", "members/com.renrilor.binder.android.ui.DocumentViewerFragment", false, DocumentViewerFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key joins the ForConfig qualifier value DocumentDirectory with the File type, so only a
    // File provided under that exact qualifier fills the field.
    mDirectory = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", DocumentViewerFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.renrilor.binder.android.ui.BaseFragment", DocumentViewerFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDirectory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DocumentViewerFragment get() {
    DocumentViewerFragment result = new DocumentViewerFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentViewerFragment object) {
    object.mDirectory = mDirectory.get();
    // Superclass members are injected after this class's own field, through the binding requested
    // in attach.
    supertype.injectMembers(object);
  }
}
