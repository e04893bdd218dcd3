/*
 * Supplies ImportActivity objects for a Dagger 1 object graph and fills their injected fields. The
 * Linker first calls attach, which looks up one binding per injected field plus the members
 * binding of BaseActivity. getDependencies then reports those bindings to the graph. get builds a
 * bare activity and hands it to injectMembers. injectMembers assigns the four fields from their
 * bindings and then lets the BaseActivity binding fill the inherited ones. attach must run before
 * get or injectMembers, because until then every binding field is null.
 */
package com.renrilor.binder.android.app;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify!
 */
public final class ImportActivity$$InjectAdapter extends Binding<ImportActivity> implements Provider<ImportActivity>, MembersInjector<ImportActivity> {
  private Binding<ImportController> _importController;
  private Binding<EdudentityAuthenticationProvider> _edudentity;
  private Binding<OfflineModeManager> offlineManager;
  private Binding<ThreadAwareBus> _eventBus;
  private Binding<BaseActivity> supertype;

  public ImportActivity$$InjectAdapter() {
    // The first key is the one used to provide an instance and the second the one used for members
    // injection alone; NOT_SINGLETON makes each get() return a fresh activity.
    super("com.renrilor.binder.android.app.ImportActivity", "members/com.renrilor.binder.android.app.ImportActivity", NOT_SINGLETON, ImportActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, and ImportActivity.class is passed as the
    // requester that the Linker names in errors.
    _importController = (Binding<ImportController>) linker.requestBinding("com.renrilor.binder.android.importing.ImportController", ImportActivity.class, getClass().getClassLoader());
    _edudentity = (Binding<EdudentityAuthenticationProvider>) linker.requestBinding("com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider", ImportActivity.class, getClass().getClassLoader());
    offlineManager = (Binding<OfflineModeManager>) linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", ImportActivity.class, getClass().getClassLoader());
    _eventBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", ImportActivity.class, getClass().getClassLoader());
    // The parent is requested by its members key, so only BaseActivity's field injection is
    // linked, not a way to construct it.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.BaseActivity", ImportActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members set and none into getBindings, because the activity is
    // built with its no-argument constructor and needs nothing for construction.
    injectMembersBindings.add(_importController);
    injectMembersBindings.add(_edudentity);
    injectMembersBindings.add(offlineManager);
    injectMembersBindings.add(_eventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImportActivity get() {
    // Construction and injection are separate steps so that a framework-created activity can be
    // passed straight to injectMembers.
    ImportActivity result = new ImportActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImportActivity object) {
    object._importController = _importController.get();
    object._edudentity = _edudentity.get();
    object.offlineManager = offlineManager.get();
    object._eventBus = _eventBus.get();
    // The parent's fields are filled last, on the same object, after this class's own four fields.
    supertype.injectMembers(object);
  }

}
