package com.renrilor.binder.android.app;

import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object and its dependencies.
 */
public final class OnBoardingIntroActivity$$InjectAdapter extends Binding<OnBoardingIntroActivity>
    implements Provider<OnBoardingIntroActivity>, MembersInjector<OnBoardingIntroActivity> {
  private Binding<OnboardingSaveUtil> mOnBoardingSaveUtil;
  private Binding<BaseActivity> supertype;

  public OnBoardingIntroActivity$$InjectAdapter() {
    // The second key is the members-only key. false makes this binding non-singleton, so each
    // get() builds a new instance.
    super("com.renrilor.binder.android.app.OnBoardingIntroActivity", "members/com.renrilor.binder.android.app.OnBoardingIntroActivity", false, OnBoardingIntroActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(final Linker linker) {
    mOnBoardingSaveUtil = (Binding<OnboardingSaveUtil>) linker.requestBinding("com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil", OnBoardingIntroActivity.class, getClass().getClassLoader());
    // BaseActivity is requested by its members key, so only its injected fields are filled in and
    // no BaseActivity instance is created.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.renrilor.binder.android.app.BaseActivity", OnBoardingIntroActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings this binding depends on to the given sets.
   *
   * @param keys a {@link Set} to which injectable keys should be added.
   * @param injectMembers a {@link Set} to which members-only injectable keys
   *        should be added.
   */
  @Override
  public void getDependencies(final Set<Binding<?>> keys, final Set<Binding<?>> injectMembers) {
    // Both dependencies serve field injection only, so they go into injectMembers and keys stays
    // empty.
    injectMembers.add(mOnBoardingSaveUtil);
    injectMembers.add(supertype);
  }

  @Override
  public OnBoardingIntroActivity get() {
    // Android creates activities itself, so a live activity is filled in through injectMembers
    // rather than get().
    final OnBoardingIntroActivity result = new OnBoardingIntroActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(final OnBoardingIntroActivity object) {
    // attach must have run first, or these bindings are null. Own fields are set before
    // BaseActivity's.
    object.mOnBoardingSaveUtil = mOnBoardingSaveUtil.get();
    supertype.injectMembers(object);
  }
}
