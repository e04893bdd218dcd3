/*
 * Dagger binding that fills the injected fields of an AuthenticatedActivity. attach looks up the
 * bindings for the document directory File and the OnboardingSaveUtil. getDependencies reports
 * them to the graph. injectMembers copies their values into the activity, then hands it to the
 * BaseActivity members binding. attach must run before injectMembers, because the binding fields
 * start out null.
 */
package com.renrilor.binder.android.app;

import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

public final class AuthenticatedActivity$$InjectAdapter extends Binding<AuthenticatedActivity> implements MembersInjector<AuthenticatedActivity> {
  private Binding<File> mDirectory;
  private Binding<OnboardingSaveUtil> mOnBoardingSaveUtil;
  private Binding<BaseActivity> supertype;

  public AuthenticatedActivity$$InjectAdapter() {
    // A null provide key plus the members key means this binding only injects an existing activity
    // and cannot create one; false marks it as not a singleton.
    super(null, "members/com.renrilor.binder.android.app.AuthenticatedActivity", false, AuthenticatedActivity.class);
  }

  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mDirectory = (Binding<File>)linker.requestBinding("@com.renrilor.binder.android.module.ForConfig(value=DocumentDirectory)/java.io.File", AuthenticatedActivity.class, getClass().getClassLoader());
    mOnBoardingSaveUtil = (Binding<OnboardingSaveUtil>)linker.requestBinding("com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil", AuthenticatedActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseActivity>)linker.requestBinding("members/com.renrilor.binder.android.app.BaseActivity", AuthenticatedActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDirectory);
    injectMembersBindings.add(mOnBoardingSaveUtil);
    injectMembersBindings.add(supertype);
  }

  @Override 
  public void injectMembers(AuthenticatedActivity object) {
    object.mDirectory = mDirectory.get();
    object.mOnBoardingSaveUtil = mOnBoardingSaveUtil.get();
    supertype.injectMembers(object);
  }

}
