package com.renrilor.binder.android.telemetry;

import android.content.Context;

import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation which will inject the 'com.renrilor.binder.android.state.UserInfoState', 'com.renrilor.binder.android.util.ThreadAwareBus' and '@com.renrilor.binder.android.module.ForApplication()/android.content.Context' dependencies of {@code BinderTelemetryManager}.
 *
 * Note: This class was generated using dagger's compiler and should not be modified by hand.
 *
 * @see BinderTelemetryManager#BinderTelemetryManager(UserInfoState, ThreadAwareBus, android.content.Context)
 * @generated
 */
public final class BinderTelemetryManager$$InjectAdapter extends Binding<BinderTelemetryManager> implements Provider<BinderTelemetryManager> {

    private Binding<UserInfoState> userInfoState;
    private Binding<ThreadAwareBus> bus;
    private Binding<Context> context;

    /**
     * Creates a new {@code BinderTelemetryManager$$InjectAdapter} for {@code BinderTelemetryManager}.
     *
     * @generated
     */
    public BinderTelemetryManager$$InjectAdapter() {
        super("com.renrilor.binder.android.telemetry.BinderTelemetryManager", "members/com.renrilor.binder.android.telemetry.BinderTelemetryManager", true, BinderTelemetryManager.class);
    }

    /**
     * Links the constructor bindings from this {@code BinderTelemetryManager$$InjectAdapter}.
     *
     * @param linker the linker to link with
     * @generated
     */
    @Override
    public void attach(Linker linker) {


        userInfoState = (Binding<UserInfoState>) linker.requestBinding("com.renrilor.binder.android.state.UserInfoState", BinderTelemetryManager.class, getClass().getClassLoader());
        bus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", BinderTelemetryManager.class, getClass().getClassLoader());
        context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", BinderTelemetryManager.class, getClass().getClassLoader());

    }

    /**
     * Gets the set of bindings which should be injected to this {@code BinderTelemetryManager$$InjectAdapter}.
     * Note: The dependencies should not be modified by the returned implementations.
     *
     * @param injectMembersBindings the injectMembers bindings
     * @param injectConstructorBindings the injectConstructor bindings
     * @generated
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectConstructorBindings) {
        injectMembersBindings.add(userInfoState);
        injectMembersBindings.add(bus);
        injectMembersBindings.add(context);
    }

    /**
     * Returns a fully-injected instance of {@code BinderTelemetryManager}.
     *
     * @return a fully-injected instance of {@code BinderTelemetryManager}.
     * @generated
     */
    @Override
    public BinderTelemetryManager get() {
        BinderTelemetryManager result = new BinderTelemetryManager(userInfoState.get(), bus.get(), context.get());
        return result;
    }

}
