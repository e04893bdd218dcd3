/*
 * Field injector for MyEnrollmentsCall that fills its _userContextStore. The object graph calls
 * attach first to resolve the UserContextStore binding by its class name and reports that binding
 * through getDependencies. Only after that can injectMembers copy the bound instance into the
 * field; calling injectMembers before attach would dereference a null binding.
 */
package com.renrilor.binder.android.rest.request;

import com.renrilor.binder.android.authentication.UserContextStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MyEnrollmentsCall$$InjectAdapter extends Binding<MyEnrollmentsCall> implements MembersInjector<MyEnrollmentsCall> {
    private Binding<UserContextStore> _userContextStore;

    public MyEnrollmentsCall$$InjectAdapter() {
        // No provide key is passed, so this binding only injects members into existing instances.
        super(null, "members/com.renrilor.binder.android.rest.request.MyEnrollmentsCall", false, com.renrilor.binder.android.rest.request.MyEnrollmentsCall.class);
    }

    @Override public void attach(Linker linker) {
        _userContextStore = (Binding<UserContextStore>) linker.requestBinding("com.renrilor.binder.android.authentication.UserContextStore", com.renrilor.binder.android.rest.request.MyEnrollmentsCall.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectFieldsBindings) {
        injectFieldsBindings.add(_userContextStore);
    }

    @Override public void injectMembers(com.renrilor.binder.android.rest.request.MyEnrollmentsCall object) {
        object._userContextStore = _userContextStore.get();
    }
}
