/*
 * Supplies AccessTokenInterceptor instances to Dagger's object graph. The linker calls attach
 * first to resolve the authentication provider binding, which getDependencies then reports and get
 * uses to build each interceptor, so get must not run before attach has filled the field.
 */
package com.renrilor.binder.android.rest;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger binding for the @Inject constructor of {@link AccessTokenInterceptor}.
 */
public final class AccessTokenInterceptor$$InjectAdapter extends Binding<AccessTokenInterceptor>
        implements Provider<AccessTokenInterceptor> {

    private Binding<EdudentityAuthenticationProvider> provider;

    public AccessTokenInterceptor$$InjectAdapter() {
        // Passing false marks the binding as not a singleton, so every get call builds a new
        // interceptor.
        super("com.renrilor.binder.android.rest.AccessTokenInterceptor",
                "members/com.renrilor.binder.android.rest.AccessTokenInterceptor",
                false,
                AccessTokenInterceptor.class);
    }

    @Override public void attach(Linker linker) {
        // The binding is looked up by the provider's fully qualified class name, with
        // AccessTokenInterceptor recorded as the class that requires it.
        provider = (Binding<EdudentityAuthenticationProvider>) linker.requestBinding(
                "com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider",
                AccessTokenInterceptor.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectableMembers, Set<Binding<?>> injectableStatics) {
        injectableMembers.add(provider);
    }

    @Override
    public AccessTokenInterceptor get() {
        return new AccessTokenInterceptor(provider.get());
    }
}
