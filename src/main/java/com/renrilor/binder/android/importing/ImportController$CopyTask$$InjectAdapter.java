/*
 * Fills the injected fields of a CopyTask. A CopyTask keeps its controller and event bus in
 * transient fields that the queue converter does not store, so each task read back from the copy
 * queue needs them set again. attach resolves both bindings plus the ImportTask members binding.
 * injectMembers then assigns the controller and bus and delegates to that supertype binding so
 * fields declared on ImportTask are handled too.
 */
package com.renrilor.binder.android.importing;

import com.renrilor.binder.android.importing.ImportController.CopyTask;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * ModuleAdapter binding for {@link com.renrilor.binder.android.importing.ImportController.CopyTask}.
 * We request our dependencies and inject the fields that need injecting, but other than that there
 * is no special behavior here.
 */
public final class ImportController$CopyTask$$InjectAdapter
        extends Binding<CopyTask>
        implements MembersInjector<CopyTask>
{
    private Binding<ImportController> _importController;
    private Binding<ThreadAwareBus> _eventBus;
    private Binding<ImportController.ImportTask> supertype;

    public ImportController$CopyTask$$InjectAdapter()
    {
        // Only the members key is given, so this binding injects tasks that already exist rather
        // than creating them; tasks come from their constructor or the queue converter.
        super(null, "members/com.renrilor.binder.android.importing.ImportController$CopyTask",
                false, CopyTask.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _importController = (Binding<ImportController>) linker.requestBinding(
                "com.renrilor.binder.android.importing.ImportController",
                CopyTask.class, getClass().getClassLoader());
        _eventBus = (Binding<ThreadAwareBus>) linker.requestBinding(
                "com.renrilor.binder.android.util.ThreadAwareBus",
                CopyTask.class, getClass().getClassLoader());
        // Requested by its members key because only the supertype's field injection is reused
        // here.
        supertype = (Binding<ImportController.ImportTask>) linker.requestBinding(
                "members/com.renrilor.binder.android.importing.ImportController$ImportTask",
                CopyTask.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> bindings,
                                Set<Binding<?>> memberInjectorsToInject)
    {
        memberInjectorsToInject.add(_importController);
        memberInjectorsToInject.add(_eventBus);
        memberInjectorsToInject.add(supertype);
    }

    @Override
    public void injectMembers(CopyTask copyTask)
    {
        copyTask._importController = _importController.get();
        copyTask._eventBus = _eventBus.get();
        supertype.injectMembers(copyTask);
    }
}
