/*
 * Dagger binding that fills ValidateLmsHostJob's injected field. attach() resolves the
 * ID2LAppContext binding by key through the linker, getDependencies() reports it as a members
 * dependency, and injectMembers() copies its current value into the job.
 */
package com.renrilor.binder.android.importing;

import com.d2lvalence.idkeyauth.ID2LAppContext;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for the {@link com.renrilor.binder.android.importing.ValidateLmsHostJob} class,
 * injecting the {@link com.d2lvalence.idkeyauth.ID2LAppContext} it needs.
 */
public final class ValidateLmsHostJob$$InjectAdapter extends Binding<ValidateLmsHostJob>
        implements MembersInjector<ValidateLmsHostJob>
{
    private Binding<ID2LAppContext> _d2lAppContext;

    public ValidateLmsHostJob$$InjectAdapter()
    {
        // Takes no provider key and is not a singleton; the adapter only injects members into an
        // existing instance, such as the one the job's constructor hands to the object graph.
        super( null, "members/com.renrilor.binder.android.importing.ValidateLmsHostJob", false,
            ValidateLmsHostJob.class );
    }

    @Override
    public void attach( Linker linker )
    {
        _d2lAppContext =
            (Binding<ID2LAppContext>)linker.requestBinding( "com.d2lvalence.idkeyauth.ID2LAppContext",
                ValidateLmsHostJob.class, getClass().getClassLoader() );
    }

    @Override
    public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
    {
        injectMembersBindings.add( _d2lAppContext );
    }

    @Override
    public void injectMembers( ValidateLmsHostJob object )
    {
        object._d2lAppContext = _d2lAppContext.get();
    }
}
