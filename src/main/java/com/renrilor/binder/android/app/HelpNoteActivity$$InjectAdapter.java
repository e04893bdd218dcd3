/*
 * Lets Dagger create HelpNoteActivity and set its OnboardingSaveUtil field. In attach, the Linker
 * resolves that binding and BaseActivity's members binding. attach has to precede get and
 * injectMembers, because both read the resulting fields. getDependencies lists the two so the
 * graph knows what members injection needs, and get calls the no-argument constructor and then
 * injectMembers.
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
 * injection for the help activity for notes.
 *
 */
public final class HelpNoteActivity$$InjectAdapter extends Binding<HelpNoteActivity>
        implements Provider<HelpNoteActivity>, MembersInjector<HelpNoteActivity> {

    private Binding<OnboardingSaveUtil> mOnBoardingSaveUtil;
    private Binding<BaseActivity> supertype;

    public HelpNoteActivity$$InjectAdapter() {
        // The provide key is the class name and the members key adds the members/ prefix; the
        // binding is not a singleton.
        super("com.renrilor.binder.android.app.HelpNoteActivity", "members/com.renrilor.binder.android.app.HelpNoteActivity", false, HelpNoteActivity.class);
    }

    @Override public void attach(Linker linker) {
        mOnBoardingSaveUtil = (Binding<OnboardingSaveUtil>) linker.requestBinding("com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil", HelpNoteActivity.class, getClass().getClassLoader());
        supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.BaseActivity", HelpNoteActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mOnBoardingSaveUtil);
        injectMembersBindings.add(supertype);
    }

    @Override public HelpNoteActivity get() {
        HelpNoteActivity result = new HelpNoteActivity();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(HelpNoteActivity object) {
        // Sets the subclass field, then lets the BaseActivity binding inject the superclass
        // fields.
        object.mOnBoardingSaveUtil = mOnBoardingSaveUtil.get();
        supertype.injectMembers(object);
    }

}
