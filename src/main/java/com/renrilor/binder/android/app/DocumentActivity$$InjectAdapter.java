/*
 * Dagger binding that builds a DocumentActivity and fills its injected fields. attach must run
 * first: it looks up, by string key, the binding for OfflineModeManager and the members binding of
 * AuthenticatedActivity. getDependencies reports both as members-injection needs. get creates a
 * new instance and hands it to injectMembers, which sets offlineManager and then lets the
 * supertype binding fill the inherited fields.
 */
package com.renrilor.binder.android.app;

import com.renrilor.binder.android.authentication.OfflineModeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DocumentActivity}'s members.
 */
public final class DocumentActivity$$InjectAdapter extends Binding<DocumentActivity>
        implements Provider<DocumentActivity>, MembersInjector<DocumentActivity> {
    private Binding<OfflineModeManager> offlineManager;
    private Binding<AuthenticatedActivity> supertype;

    public DocumentActivity$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, so each get call constructs a new
        // activity.
        super("com.renrilor.binder.android.app.DocumentActivity", "members/com.renrilor.binder.android.app.DocumentActivity", false, DocumentActivity.class);
    }

    @Override public void attach(Linker linker) {
        offlineManager = (Binding<OfflineModeManager>) linker.requestBinding("com.renrilor.binder.android.authentication.OfflineModeManager", DocumentActivity.class, getClass().getClassLoader());
        supertype = (Binding<AuthenticatedActivity>) linker.requestBinding(
                "members/com.renrilor.binder.android.app.AuthenticatedActivity", DocumentActivity.class,
                getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(offlineManager);
        injectMembersBindings.add(supertype);
    }

    @Override public DocumentActivity get() {
        DocumentActivity result = new DocumentActivity();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(DocumentActivity object) {
        object.offlineManager = offlineManager.get();
        // Without this delegation, fields declared in AuthenticatedActivity would stay unset.
        supertype.injectMembers(object);
    }

}
