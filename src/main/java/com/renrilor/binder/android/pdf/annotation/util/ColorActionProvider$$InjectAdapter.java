/*
 * Dagger binding that injects ColorActionProvider's bus field when the constructor asks the object
 * graph to inject it. attach must run first to resolve the ThreadAwareBus binding. getDependencies
 * reports that binding as a members-injection dependency, and injectMembers copies the bus into
 * the field. The null provide key means this binding only fills an existing object and never
 * creates one.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to inject members from {@link com.renrilor.binder.android.pdf.annotation.util.ColorActionProvider}
 */
public final class ColorActionProvider$$InjectAdapter extends Binding<ColorActionProvider> implements MembersInjector<ColorActionProvider> {
  private Binding<ThreadAwareBus> mBus;

  public ColorActionProvider$$InjectAdapter() {
    super(null, "members/com.renrilor.binder.android.pdf.annotation.util.ColorActionProvider", false, ColorActionProvider.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", ColorActionProvider.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(ColorActionProvider object) {
    object.mBus = mBus.get();
  }

}
