/*
 * Dagger members injector for DocumentUpdater. attach resolves the
 * EdudentityAuthenticationProvider binding, getDependencies lists it as a members-injection
 * dependency, and injectMembers assigns it to _edudentity.
 */
package com.renrilor.binder.android.importing;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DocumentUpdater$$InjectAdapter extends Binding<DocumentUpdater> implements MembersInjector<DocumentUpdater> {
  private Binding<EdudentityAuthenticationProvider> _edudentity;

  public DocumentUpdater$$InjectAdapter() {
    // The null provide key means the graph never constructs DocumentUpdater; its own constructor
    // asks the graph to inject it.
    super(null, "members/com.renrilor.binder.android.importing.DocumentUpdater", false, DocumentUpdater.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _edudentity = (Binding<EdudentityAuthenticationProvider>) linker.requestBinding("com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider", DocumentUpdater.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_edudentity);
  }

  /**
   * No supertype injector is chained here, so only this one field is set.
   */
  @Override public void injectMembers(DocumentUpdater object) {
    object._edudentity = _edudentity.get();
  }

}
