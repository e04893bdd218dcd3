/*
 * Supplies NoteDialogFragment instances and their field injection to Dagger's object graph. The
 * linker calls attach first, which resolves the OnboardingSaveUtil binding and the
 * BaseDialogFragment members binding into fields. getDependencies reports both of them as
 * member-injection dependencies. get and injectMembers read those fields, so neither can work
 * before attach has run.
 */
package com.renrilor.binder.android.ui.dialog;

import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NoteDialogFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating NoteDialogFragment using the default constructor (which may be package-private).<li/>
 * <li>Field injecting mOnboardingSaveUtil.<li/>
 * <li>Injecting any {@literal @}{@code Inject} members defined by the
 * NoteDialogFragment's supertypes.<li/>
 * </ul>
 */
public final class NoteDialogFragment$$InjectAdapter
        extends Binding<NoteDialogFragment>
        implements Provider<NoteDialogFragment>, MembersInjector<NoteDialogFragment>
{
    private Binding<OnboardingSaveUtil> mOnboardingSaveUtil;
    private Binding<BaseDialogFragment> supertype;

    public NoteDialogFragment$$InjectAdapter()
    {
        // The first key names the provided type and the second the members-injection key; false
        // marks the binding as not a singleton, so every get builds a new fragment.
        super("com.renrilor.binder.android.ui.dialog.NoteDialogFragment",
              "members/com.renrilor.binder.android.ui.dialog.NoteDialogFragment",
              false, NoteDialogFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        mOnboardingSaveUtil = (Binding<OnboardingSaveUtil>) linker.requestBinding(
                "com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil",
                NoteDialogFragment.class, getClass().getClassLoader());
        // Requested by its members key, so the parent class only has its fields injected here and
        // is never constructed.
        supertype = (Binding<BaseDialogFragment>) linker.requestBinding(
                "members/com.renrilor.binder.android.ui.dialog.BaseDialogFragment",
                NoteDialogFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(mOnboardingSaveUtil);
        injectMembersBindings.add(supertype);
    }

    @Override
    public NoteDialogFragment get()
    {
        // Uses the no-argument constructor, then injects fields so callers receive a fully
        // injected fragment.
        NoteDialogFragment result = new NoteDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(NoteDialogFragment object)
    {
        object.mOnboardingSaveUtil = mOnboardingSaveUtil.get();
        // The subclass field is set first, then the BaseDialogFragment fields.
        supertype.injectMembers(object);
    }

}
