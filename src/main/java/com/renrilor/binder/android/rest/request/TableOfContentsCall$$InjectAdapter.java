/*
 * Field injector for TableOfContentsCall that fills its _userContextStore. The object graph calls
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

public final class TableOfContentsCall$$InjectAdapter extends Binding<TableOfContentsCall> implements MembersInjector<TableOfContentsCall> {
    private Binding<UserContextStore> _userContextStore;

    public TableOfContentsCall$$InjectAdapter() {
        // No provide key is passed, so this binding only injects members into existing instances.
        super(null, "members/com.renrilor.binder.android.rest.request.TableOfContentsCall", false, com.renrilor.binder.android.rest.request.TableOfContentsCall.class);
    }

    @Override public void attach(Linker linker) {
        _userContextStore = (Binding<UserContextStore>) linker.requestBinding("com.renrilor.binder.android.authentication.UserContextStore", com.renrilor.binder.android.rest.request.TableOfContentsCall.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectFieldsBindings) {
        injectFieldsBindings.add(_userContextStore);
    }

    @Override public void injectMembers(com.renrilor.binder.android.rest.request.TableOfContentsCall object) {
        object._userContextStore = _userContextStore.get();
    }
}
