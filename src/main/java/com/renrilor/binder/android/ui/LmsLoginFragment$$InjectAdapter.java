/*
 * Supplies LmsLoginFragment instances to the Dagger object graph and fills their injected field.
 * attach looks up the ID2LAppContext binding and BaseFragment's members binding. getDependencies
 * lists both as member-injection dependencies. get constructs a fragment and passes it to
 * injectMembers, which sets _d2lAppContext and then lets the superclass binding inject
 * BaseFragment's fields. Both binding fields are null until attach has run.
 */
package com.renrilor.binder.android.ui;

import com.d2lvalence.idkeyauth.ID2LAppContext;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a fragment's field injections.
 */
public final class LmsLoginFragment$$InjectAdapter extends Binding<LmsLoginFragment> implements Provider<LmsLoginFragment>, MembersInjector<LmsLoginFragment> {
    private Binding<ID2LAppContext> _d2lAppContext;
    private Binding<BaseFragment> supertype;

    public LmsLoginFragment$$InjectAdapter() {
        // The "members/" key identifies the field-injection binding for this type; false marks the
        // binding as not a singleton.
        super("com.renrilor.binder.android.ui.LmsLoginFragment", "members/com.renrilor.binder.android.ui.LmsLoginFragment", false, LmsLoginFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _d2lAppContext = (Binding<ID2LAppContext>) linker.requestBinding("com.d2lvalence.idkeyauth.ID2LAppContext", LmsLoginFragment.class, getClass().getClassLoader());
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.renrilor.binder.android.ui.BaseFragment", LmsLoginFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_d2lAppContext);
        injectMembersBindings.add(supertype);
    }

    @Override
    public LmsLoginFragment get() {
        LmsLoginFragment result = new LmsLoginFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LmsLoginFragment object) {
        // The subclass field is set first, then BaseFragment's fields through its members binding.
        object._d2lAppContext = _d2lAppContext.get();
        supertype.injectMembers(object);
    }

}
