/*
 * Builds ImportingDialogFragment instances for the Dagger object graph and fills their injected
 * fields. attach asks the linker for the event bus and import controller bindings, getDependencies
 * reports both as members-injection needs, and injectMembers copies their current values into the
 * fragment. attach has to run before get or injectMembers, because both binding fields stay null
 * until then.
 */
package com.renrilor.binder.android.ui.dialog;

import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ImportingDialogFragment}.
 */
public final class ImportingDialogFragment$$InjectAdapter extends Binding<ImportingDialogFragment>
        implements Provider<ImportingDialogFragment>, MembersInjector<ImportingDialogFragment> {
    private Binding<ThreadAwareBus> _eventBus;
    private Binding<ImportController> _importController;

    public ImportingDialogFragment$$InjectAdapter() {
        // The false argument marks this binding as not a singleton, so each get call constructs a
        // new fragment.
        super("com.renrilor.binder.android.ui.dialog.ImportingDialogFragment", "members/com.renrilor.binder.android.ui.dialog.ImportingDialogFragment", false, ImportingDialogFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        _eventBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", ImportingDialogFragment.class, getClass().getClassLoader());
        _importController = (Binding<ImportController>) linker.requestBinding("com.renrilor.binder.android.importing.ImportController", ImportingDialogFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the members set and not getBindings, because the constructor takes no
        // arguments and the values are only used for field injection.
        injectMembersBindings.add(_eventBus);
        injectMembersBindings.add(_importController);
    }

    @Override
    public ImportingDialogFragment get() {
        ImportingDialogFragment result = new ImportingDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ImportingDialogFragment object) {
        object._eventBus = _eventBus.get();
        object._importController = _importController.get();
    }
}
