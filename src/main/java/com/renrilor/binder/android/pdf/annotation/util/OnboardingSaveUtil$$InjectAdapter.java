/*
 * Dagger provider binding that builds OnboardingSaveUtil from the application-qualified Context.
 * attach resolves that Context binding, getDependencies lists it as a constructor dependency, and
 * get calls the protected constructor with it. The true flag passed to super marks the binding as
 * a singleton, matching the class annotation.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject instances of {@link com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil}
 */
public final class OnboardingSaveUtil$$InjectAdapter extends Binding<OnboardingSaveUtil> implements Provider<OnboardingSaveUtil> {
  private Binding<Context> context;

  public OnboardingSaveUtil$$InjectAdapter() {
    super("com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil", "members/com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil", true, OnboardingSaveUtil.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", OnboardingSaveUtil.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public OnboardingSaveUtil get() {
    OnboardingSaveUtil result = new OnboardingSaveUtil(context.get());
    return result;
  }

}
