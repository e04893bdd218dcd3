/*
 * Builds SyncController instances for a Dagger object graph. The linker first calls attach, which
 * resolves one binding per constructor parameter by its key string. getDependencies then reports
 * those seven bindings. get reads each binding and passes the values into the SyncController
 * constructor. The adapter itself holds only these bindings, never a SyncController.
 */
package com.renrilor.binder.android.controller;

import android.content.Context;

import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.state.SyncState;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} to inject {@link SyncController} instances.
 */
public final class SyncController$$InjectAdapter extends Binding<SyncController> implements Provider<SyncController> {
    /**
     * Each of these stays null until attach runs, so getDependencies and get must only be called
     * after linking.
     */
    private Binding<ThreadAwareBus> bus;
    private Binding<Context> context;
    private Binding<CloudPublishingService> service;
    private Binding<File> docDirectory;
    private Binding<SyncState> syncState;
    private Binding<OfflineModeManager> offlineManager;
    private Binding<ImportController> importController;

    /**
     * Constructor sets up binding key and options.
     */
    public SyncController$$InjectAdapter() {
        // The first string is the key used to provide the type, and the "members/" string is its
        // members-injection key. The true flag marks the binding as a singleton, matching the
        // @Singleton annotation on SyncController.
        super("com.renrilor.binder.android.controller.SyncController",
                "members/com.renrilor.binder.android.controller.SyncController", true,
                SyncController.class);
    }

    /**
     * Attaches this binding to a given linker, to allow linking to other bindings requested by this
     * resolver.
     *
     * @param linker Linker instance.
     */
    @Override
    public void attach(Linker linker) {
        bus = (Binding<ThreadAwareBus>)
                linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus",
                        SyncController.class, getClass().getClassLoader());
        // The key carries the @ForApplication qualifier so it matches the qualified constructor
        // parameter. A bare "android.content.Context" key would ask the linker for a different,
        // unqualified binding.
        context = (Binding<Context>)
                linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context",
                        SyncController.class, getClass().getClassLoader());
        service = (Binding<CloudPublishingService>)
                linker.requestBinding("com.renrilor.binder.android.rest.CloudPublishingService",
                        SyncController.class, getClass().getClassLoader());
        // The qualifier value DocumentDirectory picks the configured document folder out of any
        // other File bindings.
        docDirectory = (Binding<File>)
                linker.requestBinding(
                        "@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File",
                        SyncController.class, getClass().getClassLoader());
        syncState = (Binding<SyncState>)
                linker.requestBinding("com.renrilor.binder.android.state.SyncState",
                        SyncController.class, getClass().getClassLoader());
        offlineManager = (Binding<OfflineModeManager>)
                linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager",
                        SyncController.class, getClass().getClassLoader());
        importController = (Binding<ImportController>)
                linker.requestBinding("com.renrilor.binder.android.importing.ImportController",
                        SyncController.class, getClass().getClassLoader());
    }

    /**
     * Adds to the {@code Set} parameters any bindings requested by this adapter as dependencies.
     *
     * @param getBindings         Getter Bindings Set
     * @param injectMembersBindings Injector Bindings Set
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into getBindings and none into injectMembersBindings, because
        // SyncController receives all its dependencies through its constructor rather than through
        // fields.
        getBindings.add(bus);
        getBindings.add(context);
        getBindings.add(service);
        getBindings.add(docDirectory);
        getBindings.add(syncState);
        getBindings.add(offlineManager);
        getBindings.add(importController);
    }

    /**
     * Returns a new {@link SyncController} instance with its required dependencies injected.
     *
     * @return a new SyncController instance.
     */
    @Override
    public SyncController get() {
        // The argument order must follow the constructor's parameter order: bus, context, service,
        // docDirectory, syncState, offlineManager, importController.
        return new SyncController(bus.get(), context.get(), service.get(), docDirectory.get(), syncState.get(),
                                    offlineManager.get(), importController.get());
    }
}
