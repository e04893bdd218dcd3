/*
 * Dagger binding that constructs ContentRequestFactory through its injected constructor. attach
 * looks up the application Context, the document-directory File, the GcmController and the
 * AccessTokenAuthenticationProvider by key, getDependencies lists them as get-time dependencies,
 * and get passes their current values to the constructor in that order.
 */
package com.renrilor.binder.android.service;

import android.content.Context;

import com.renrilor.binder.android.authentication.AccessTokenAuthenticationProvider;
import com.renrilor.binder.android.gcm.GcmController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

public final class ContentRequestFactory$$InjectAdapter extends Binding<ContentRequestFactory> implements Provider<ContentRequestFactory> {
  private Binding<Context> context;
  private Binding<File> directory;
  private Binding<GcmController> gcmController;
  private Binding<AccessTokenAuthenticationProvider> authProvider;

  public ContentRequestFactory$$InjectAdapter() {
    // true marks the binding as a singleton, matching the Singleton annotation on the factory, so
    // the graph hands out one shared instance.
    super("com.renrilor.binder.android.service.ContentRequestFactory", "members/com.renrilor.binder.android.service.ContentRequestFactory", true, ContentRequestFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The ForApplication qualifier is part of the key, so only the Context bound with that
    // qualifier satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", ContentRequestFactory.class, getClass().getClassLoader());
    directory = (Binding<File>) linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", ContentRequestFactory.class, getClass().getClassLoader());
    gcmController = (Binding<GcmController>) linker.requestBinding("com.renrilor.binder.android.gcm.GcmController", ContentRequestFactory.class, getClass().getClassLoader());
    authProvider = (Binding<AccessTokenAuthenticationProvider>) linker.requestBinding("com.renrilor.binder.android.authentication.AccessTokenAuthenticationProvider", ContentRequestFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependencies of a provider method.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are constructor arguments, so they go into getBindings and the members-injection set
    // stays empty.
    getBindings.add(context);
    getBindings.add(directory);
    getBindings.add(gcmController);
    getBindings.add(authProvider);
  }

  @Override
  public ContentRequestFactory get() {
    // Argument order must match the constructor: context, directory, controller, provider.
    return new ContentRequestFactory(context.get(), directory.get(), gcmController.get(), authProvider.get());
  }

}
