/*
 * Connects BinderApplication to the Dagger 1 object graph. attach asks the Linker for a binding
 * for each of the eight injected field types, and getDependencies reports those bindings so the
 * graph can link them first. injectMembers then copies a value from each binding into the matching
 * protected field, and get builds a new instance with the no-argument constructor and injects it.
 * attach must run before get or injectMembers, because until then every binding field is null.
 */
package com.renrilor.binder.android;

import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.controller.SyncController;
import com.renrilor.binder.android.gcm.GcmController;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController;
import com.renrilor.binder.android.telemetry.BinderTelemetryManager;
import com.renrilor.binder.android.util.NetworkConnectionReceiver;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as both a provider and a members injector, so the graph can create the application object
 * or fill the fields of one the platform has already made.
 */
public final class BinderApplication$$InjectAdapter extends Binding<BinderApplication> implements Provider<BinderApplication>, MembersInjector<BinderApplication> {
  private Binding<ImportController> _importController;
  private Binding<NetworkConnectionReceiver> _networkConnectionReceiver;
  private Binding<SyncController> mSyncController;
  private Binding<BinderTelemetryManager> _telemetryManager;
  private Binding<GcmController> mGcmController;
  private Binding<UserContextStore> mUserContextStore;
  private Binding<AnnotationSyncController> _annotationSyncController;
  private Binding<LoginController> _loginController;

  /**
   * The keys are the class name for providing and the members/ prefixed name for field injection.
   * The false flag marks the binding as not a singleton, and BinderApplication.class is recorded
   * as the class that needs it.
   */
  public BinderApplication$$InjectAdapter() {
    super("com.renrilor.binder.android.BinderApplication", "members/com.renrilor.binder.android.BinderApplication", false, BinderApplication.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of the field, with BinderApplication named as the
    // requester so an unresolved key points back to it.
    _importController = (Binding<ImportController>) linker.requestBinding("com.renrilor.binder.android.importing.ImportController", BinderApplication.class, getClass().getClassLoader());
    _networkConnectionReceiver = (Binding<NetworkConnectionReceiver>) linker.requestBinding("com.renrilor.binder.android.util.NetworkConnectionReceiver", BinderApplication.class, getClass().getClassLoader());
    mSyncController = (Binding<SyncController>) linker.requestBinding("com.renrilor.binder.android.controller.SyncController", BinderApplication.class, getClass().getClassLoader());
    _telemetryManager = (Binding<BinderTelemetryManager>) linker.requestBinding("com.renrilor.binder.android.telemetry.BinderTelemetryManager", BinderApplication.class, getClass().getClassLoader());
    mGcmController = (Binding<GcmController>) linker.requestBinding("com.renrilor.binder.android.gcm.GcmController", BinderApplication.class, getClass().getClassLoader());
    mUserContextStore = (Binding<UserContextStore>) linker.requestBinding("com.renrilor.binder.android.authentication.UserContextStore", BinderApplication.class, getClass().getClassLoader());
    _annotationSyncController = (Binding<AnnotationSyncController>) linker.requestBinding("com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController", BinderApplication.class, getClass().getClassLoader());
    _loginController = (Binding<LoginController>) linker.requestBinding("com.renrilor.binder.android.authentication.LoginController", BinderApplication.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight go in the members-injection set and none in the get set, since they fill fields
    // rather than constructor arguments.
    injectMembersBindings.add(_importController);
    injectMembersBindings.add(_networkConnectionReceiver);
    injectMembersBindings.add(mSyncController);
    injectMembersBindings.add(_telemetryManager);
    injectMembersBindings.add(mGcmController);
    injectMembersBindings.add(mUserContextStore);
    injectMembersBindings.add(_annotationSyncController);
    injectMembersBindings.add(_loginController);
  }

  @Override
  public BinderApplication get() {
    // Each call yields a fresh object, because nothing here caches it.
    BinderApplication result = new BinderApplication();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BinderApplication object) {
    // Each get() follows its own binding's scope, so whether two objects share a controller
    // depends on how the module provides it.
    object._importController = _importController.get();
    object._networkConnectionReceiver = _networkConnectionReceiver.get();
    object.mSyncController = mSyncController.get();
    object._telemetryManager = _telemetryManager.get();
    object.mGcmController = mGcmController.get();
    object.mUserContextStore = mUserContextStore.get();
    object._annotationSyncController = _annotationSyncController.get();
    object._loginController = _loginController.get();
  }
}
