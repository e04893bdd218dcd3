/*
 * Builds and fills UnsupportedDocumentFragment instances for the dependency graph. attach looks up
 * the two directory bindings and the BaseFragment members binding, getDependencies reports them,
 * and get or injectMembers uses them. attach must run before either of those two, because the
 * three binding fields stay null until then.
 */
package com.renrilor.binder.android.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members/com.renrilor.binder.android.ui.UnsupportedDocumentFragment.
 * 
 * Used to inject members directly without the use of an ObjectGraph.
 */
public final class UnsupportedDocumentFragment$$InjectAdapter extends Binding<UnsupportedDocumentFragment> implements Provider<UnsupportedDocumentFragment>, MembersInjector<UnsupportedDocumentFragment> {
  private Binding<File> documents;
  private Binding<File> export;
  private Binding<BaseFragment> supertype;

  public UnsupportedDocumentFragment$$InjectAdapter() {
    // The plain class name is the provider key and the members/ key is the injection key.
    // NOT_SINGLETON makes get() build a new fragment on each call.
    super("com.renrilor.binder.android.ui.UnsupportedDocumentFragment", "members/com.renrilor.binder.android.ui.UnsupportedDocumentFragment", NOT_SINGLETON, UnsupportedDocumentFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    documents = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", UnsupportedDocumentFragment.class, getClass().getClassLoader());
    export = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentExportDirectory)/java.io.File", UnsupportedDocumentFragment.class, getClass().getClassLoader());
    // BaseFragment is requested by its members/ key, so only its field injection is linked and not
    // a provider for it.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.renrilor.binder.android.ui.BaseFragment", UnsupportedDocumentFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into the members set because get() uses the no-argument constructor
    // and has no constructor dependencies.
    injectMembersBindings.add(documents);
    injectMembersBindings.add(export);
    injectMembersBindings.add(supertype);
  }

  @Override
  public UnsupportedDocumentFragment get() {
    UnsupportedDocumentFragment result = new UnsupportedDocumentFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UnsupportedDocumentFragment object) {
    object.documents = documents.get();
    object.export = export.get();
    // Delegating after the two File fields are set lets BaseFragment's own injected fields be
    // filled on the same object.
    supertype.injectMembers(object);
  }

}
