/*
 * Supplies HelpHighlightActivity instances to Dagger and fills their injected fields. attach must
 * run first, because it looks up the OnboardingSaveUtil binding and BaseActivity's members binding
 * through the Linker by key string. get and injectMembers then read from those two bindings and
 * would hit null before attach. getDependencies reports both as members-injection dependencies,
 * and get builds the activity with its no-argument constructor before injecting it.
 */
package com.renrilor.binder.android.app;

import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * An adapter which helps handles the dependency
 * injection for the help activity for highlight.
 *
 */
public final class HelpHighlightActivity$$InjectAdapter extends Binding<HelpHighlightActivity>
        implements Provider<HelpHighlightActivity>, MembersInjector<HelpHighlightActivity> {

    private Binding<OnboardingSaveUtil> mOnBoardingSaveUtil;
    private Binding<BaseActivity> supertype;

    public HelpHighlightActivity$$InjectAdapter() {
        // Keys are the class name for providing and the same name prefixed with members/ for
        // member injection; false marks the binding as not a singleton.
        super("com.renrilor.binder.android.app.HelpHighlightActivity", "members/com.renrilor.binder.android.app.HelpHighlightActivity", false, HelpHighlightActivity.class);
    }

    @Override public void attach(Linker linker) {
        mOnBoardingSaveUtil = (Binding<OnboardingSaveUtil>) linker.requestBinding("com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil", HelpHighlightActivity.class, getClass().getClassLoader());
        supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.BaseActivity", HelpHighlightActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mOnBoardingSaveUtil);
        injectMembersBindings.add(supertype);
    }

    @Override public HelpHighlightActivity get() {
        HelpHighlightActivity result = new HelpHighlightActivity();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(HelpHighlightActivity object) {
        // The activity's own field is set first, then BaseActivity's binding fills the fields the
        // superclass declares.
        object.mOnBoardingSaveUtil = mOnBoardingSaveUtil.get();
        supertype.injectMembers(object);
    }

}
