/*
 * Creates ExportDocumentsIntentService instances and fills their injected fields for the
 * dependency graph. attach looks up bindings for the bus, the two qualified File directories and
 * the member-only binding of BaseIntentService. getDependencies reports all four as
 * member-injection dependencies. get calls the no-argument constructor and then injectMembers,
 * which sets the three own fields and then passes the object to the parent binding. attach must
 * run before get or injectMembers, because the binding fields stay null until it does.
 */
package com.renrilor.binder.android.service;

import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<InjectedClass>} implementation which satisfies
 * JIT injections of constructor injected class:
 * {@link com.renrilor.binder.android.service.ExportDocumentsIntentService}
 * 
 * Auto-generated file. DO NOT MODIFY.
 */
public final class ExportDocumentsIntentService$$InjectAdapter extends Binding<ExportDocumentsIntentService> implements Provider<ExportDocumentsIntentService>, MembersInjector<ExportDocumentsIntentService> {
  private Binding<ThreadAwareBus> mBus;
  private Binding<File> mDirectory;
  private Binding<File> mExportDirectory;
  private Binding<BaseIntentService> supertype;

  public ExportDocumentsIntentService$$InjectAdapter() {
    // Gives the provider key, the members key and the class; NOT_SINGLETON makes every get call
    // build a new service.
    super("com.renrilor.binder.android.service.ExportDocumentsIntentService", "members/com.renrilor.binder.android.service.ExportDocumentsIntentService", NOT_SINGLETON, ExportDocumentsIntentService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    mBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", ExportDocumentsIntentService.class, getClass().getClassLoader());
    // The ForConfig value inside the key picks which File binding is used, so the two directories
    // stay separate even though they share a type.
    mDirectory = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", ExportDocumentsIntentService.class, getClass().getClassLoader());
    mExportDirectory = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentExportDirectory)/java.io.File", ExportDocumentsIntentService.class, getClass().getClassLoader());
    // The members/ key asks only for field injection of the parent class, so no second object is
    // built for it.
    supertype = (Binding<BaseIntentService>) linker.requestBinding("members/com.renrilor.binder.android.service.BaseIntentService", ExportDocumentsIntentService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mDirectory);
    injectMembersBindings.add(mExportDirectory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ExportDocumentsIntentService get() {
    ExportDocumentsIntentService result = new ExportDocumentsIntentService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExportDocumentsIntentService object) {
    // Each get call here reads the current value from the linked binding, so attach must already
    // have run.
    object.mBus = mBus.get();
    object.mDirectory = mDirectory.get();
    object.mExportDirectory = mExportDirectory.get();
    // The parent's fields are filled last, after this class's own three fields.
    supertype.injectMembers(object);
  }

}
