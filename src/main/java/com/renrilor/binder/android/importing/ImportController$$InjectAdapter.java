/*
 * Supplies and injects the singleton ImportController for the dependency graph. attach resolves
 * three bindings from the linker: the application Context qualified by ForApplication, the
 * ImportNotificationManager and the ThreadAwareBus. get builds the controller with the Context as
 * its constructor argument and then fills the two injected fields through injectMembers, so attach
 * must have run before either method is called.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;

import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * ModuleAdapter binding for {@link ImportController} @Singleton.
 * We request our dependencies and inject the fields that need injecting, but other than that there
 * is no special behavior here.
 */
public final class ImportController$$InjectAdapter
        extends Binding<ImportController>
        implements Provider<ImportController>, MembersInjector<ImportController>
{
    private Binding<Context> _appContext;
    private Binding<ImportNotificationManager> _importNotificationManager;
    private Binding<ThreadAwareBus> _eventBus;

    public ImportController$$InjectAdapter()
    {
        // The first key lets the controller be provided, the second lets its fields be injected,
        // and true marks the binding as a singleton, matching the class's own annotation.
        super("com.renrilor.binder.android.importing.ImportController",
            "members/com.renrilor.binder.android.importing.ImportController",
                true, ImportController.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _appContext = (Binding<Context>) linker
                .requestBinding("@com.renrilor.binder.android.module." +
                "ForApplication()/android.content.Context",
                        ImportController.class, getClass().getClassLoader());
        _importNotificationManager =
                (Binding<ImportNotificationManager>) linker.requestBinding(
                        "com.renrilor.binder.android.importing.ImportNotificationManager",
                        ImportController.class, getClass().getClassLoader());
        _eventBus = (Binding<ThreadAwareBus>) linker.requestBinding(
                "com.renrilor.binder.android.util.ThreadAwareBus",
                ImportController.class, getClass().getClassLoader());
    }

    /**
     * The Context is listed as a constructor dependency, while the other two feed only field
     * injection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> bindings,
                                Set<Binding<?>> memberInjectorsToInject)
    {
        bindings.add(_appContext);
        memberInjectorsToInject.add(_importNotificationManager);
        memberInjectorsToInject.add(_eventBus);
    }

    @Override
    public ImportController get()
    {
        // The constructor already injects itself from the object graph and registers on the bus,
        // and the two fields are then assigned again from these bindings.
        ImportController importController = new ImportController(_appContext.get());
        injectMembers(importController);
        return importController;
    }

    @Override
    public void injectMembers(ImportController importController)
    {
        importController._importNotificationManager = _importNotificationManager.get();
        importController._eventBus = _eventBus.get();
    }
}
