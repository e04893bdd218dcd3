/*
 * Gives Dagger a constructor binding for NetworkConnectionReceiver. attach looks up the
 * application-qualified Context and the ThreadAwareBus. getDependencies reports both as
 * construction dependencies, and get builds a receiver from their current values. attach must have
 * run first, because both binding fields start out null.
 */
package com.renrilor.binder.android.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NetworkConnectionReceiver>} implementation which satisfies 
 * Dagger's infrastructure requirements by injecting the annotated constructor
 * {@link NetworkConnectionReceiver#NetworkConnectionReceiver}.
 */
public final class NetworkConnectionReceiver$$InjectAdapter extends Binding<NetworkConnectionReceiver>
        implements Provider<NetworkConnectionReceiver> {
    private Binding<Context> context;
    private Binding<ThreadAwareBus> eventBus;

    public NetworkConnectionReceiver$$InjectAdapter() {
    // The third argument, true, declares the binding a singleton, in line with the class's
    // @Singleton.
    super("com.renrilor.binder.android.util.NetworkConnectionReceiver", "members/com.renrilor.binder.android.util.NetworkConnectionReceiver", true, NetworkConnectionReceiver.class);
    }

    @Override
    public void attach(Linker linker) {
    // The key carries the @ForApplication qualifier, so it resolves to the application Context
    // rather than an activity's.
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", NetworkConnectionReceiver.class, getClass().getClassLoader());
    eventBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", NetworkConnectionReceiver.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(eventBus);
    }

    @Override
    public NetworkConnectionReceiver get() {
    // Each call constructs a new receiver, and the receiver registers itself with the Context in
    // its constructor.
    NetworkConnectionReceiver result = new NetworkConnectionReceiver(context.get(), eventBus.get());
    return result;
    }

}
