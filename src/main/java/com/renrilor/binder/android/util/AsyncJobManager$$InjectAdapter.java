/*
 * Supplies Dagger with a members-only binding for AsyncJobManager. attach asks the linker for the
 * ThreadAwareBus binding, and getDependencies reports it as a member-injection dependency.
 * injectMembers then copies the bus instance into the _eventBus field of a manager that already
 * exists. attach must run before injectMembers, because _eventBus is null until then.
 */
package com.renrilor.binder.android.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AsyncJobManager>} implementation which satisfies 
 * Dagger's infrastructure requirements by copying
 * @{@link javax.inject.Inject Inject}-annotated fields into an existing instance.
 */
public final class AsyncJobManager$$InjectAdapter extends Binding<AsyncJobManager>
        implements MembersInjector<AsyncJobManager> {
    private Binding<ThreadAwareBus> _eventBus;

    public AsyncJobManager$$InjectAdapter() {
    // The null provide key and the false singleton flag make this a members-only binding, keyed by
    // the "members/" name.
    super(null, "members/com.renrilor.binder.android.util.AsyncJobManager", false, AsyncJobManager.class);
    }

    @Override
    public void attach(Linker linker) {
    _eventBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", AsyncJobManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_eventBus);
    }

    @Override
    public void injectMembers(AsyncJobManager object) {
    object._eventBus = _eventBus.get();
    }

}
