/*
 * Supplies ImportChoiceFragment instances to the Dagger object graph and fills their injected
 * fields. attach looks up two bindings from the Linker: the UserContextStore binding and
 * BaseFragment's members binding. getDependencies reports both bindings as member-injection
 * dependencies. get constructs a fragment and hands it to injectMembers, which sets this class's
 * field and then delegates to the superclass binding. attach must run before get or injectMembers,
 * because both binding fields stay null until then.
 */
package com.renrilor.binder.android.ui;

import com.renrilor.binder.android.authentication.UserContextStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a fragment's field injections.
 */
public final class ImportChoiceFragment$$InjectAdapter extends Binding<ImportChoiceFragment> implements Provider<ImportChoiceFragment>, MembersInjector<ImportChoiceFragment> {
    private Binding<UserContextStore> _userContextStore;
    private Binding<BaseFragment> supertype;

    public ImportChoiceFragment$$InjectAdapter() {
        // The first key names the provided type, and the second, with the "members/" prefix, names
        // its members-injection binding; false marks the binding as not a singleton.
        super("com.renrilor.binder.android.ui.ImportChoiceFragment", "members/com.renrilor.binder.android.ui.ImportChoiceFragment", false, ImportChoiceFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _userContextStore = (Binding<UserContextStore>) linker.requestBinding("com.renrilor.binder.android.authentication.UserContextStore", ImportChoiceFragment.class, getClass().getClassLoader());
        // This is the members-only key of BaseFragment, so the superclass is never constructed
        // here, only injected; the two extra flags relax the lookup for that superclass binding.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.renrilor.binder.android.ui.BaseFragment", ImportChoiceFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_userContextStore);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ImportChoiceFragment get() {
        ImportChoiceFragment result = new ImportChoiceFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ImportChoiceFragment object) {
        object._userContextStore = _userContextStore.get();
        // Superclass fields are filled after this class's own field, through BaseFragment's
        // members binding.
        supertype.injectMembers(object);
    }

}
