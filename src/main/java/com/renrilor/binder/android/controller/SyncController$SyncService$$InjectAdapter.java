package com.renrilor.binder.android.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} to inject {@link SyncController.SyncService} instances.
 */
public final class SyncController$SyncService$$InjectAdapter
        extends Binding<SyncController.SyncService>
        implements Provider<SyncController.SyncService>, MembersInjector<SyncController.SyncService> {
    private Binding<SyncController> mSyncController;

    /**
     * Constructor sets up binding key and options.
     */
    public SyncController$SyncService$$InjectAdapter() {
        // false means no singleton. Each service instance gets its own injection.
        super("com.renrilor.binder.android.controller.SyncController$SyncService",
                "members/com.renrilor.binder.android.controller.SyncController$SyncService",
                false, SyncController.SyncService.class);
    }

    /**
     * Attaches this binding to a given linker, to allow linking to other bindings requested by this
     * resolver.
     *
     * @param linker Linker instance.
     */
    @Override
    public void attach(Linker linker) {
        mSyncController = (Binding<SyncController>)
                linker.requestBinding("com.renrilor.binder.android.controller.SyncController",
                        SyncController.SyncService.class, getClass().getClassLoader());
    }

    /**
     * Adds to the {@code Set} parameters any bindings requested by this adapter as dependencies.
     *
     * @param getBindings         Getter Bindings Set
     * @param injectMembersBindings Injector Bindings Set
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The controller is a field dependency, so it belongs in the members set, not the getter
        // set.
        injectMembersBindings.add(mSyncController);
    }

    /**
     * Returns a new {@link SyncController.SyncService} instance with its required dependencies injected.
     *
     * @return a new SyncService instance.
     */
    @Override
    public SyncController.SyncService get() {
        SyncController.SyncService result = new SyncController.SyncService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the dependencies for an already-instantiated {@link SyncController.SyncService} instance.
     *
     * @param object Target SyncService instance.
     */
    @Override
    public void injectMembers(SyncController.SyncService object) {
        // The controller binding is a singleton, so every service instance shares the same
        // controller.
        object.mSyncController = mSyncController.get();
    }
}
