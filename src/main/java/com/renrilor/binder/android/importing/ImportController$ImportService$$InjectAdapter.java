/*
 * Injects the ImportController into an ImportService, the one field the service needs so that its
 * subclasses can reach the copy and upload queues through getTaskQueue. The service calls the
 * object graph's inject from onCreate, which Android runs before the first onStartCommand reads a
 * queue.
 */
package com.renrilor.binder.android.importing;

import com.renrilor.binder.android.importing.ImportController.ImportService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * ModuleAdapter binding for {@link com.renrilor.binder.android.importing.ImportController.ImportService}.
 * We request our dependencies and inject the fields that need injecting, but other than that there
 * is no special behavior here.
 */
public final class ImportController$ImportService$$InjectAdapter
        extends Binding<ImportService>
        implements MembersInjector<ImportService>
{
    private Binding<ImportController> _importController;

    public ImportController$ImportService$$InjectAdapter()
    {
        // With no provide key the service is only member-injected; Android creates the instance
        // itself.
        super(null, "members/com.renrilor.binder.android.importing.ImportController$ImportService",
                false, ImportService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _importController = (Binding<ImportController>) linker.requestBinding(
                "com.renrilor.binder.android.importing.ImportController",
                ImportService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> memberInjectorsToInject)
    {
        memberInjectorsToInject.add(_importController);
    }

    @Override
    public void injectMembers(ImportService importService)
    {
        // The controller binding is a singleton, so every service shares the instance that owns
        // both queues.
        importService._importController = _importController.get();
    }
}
