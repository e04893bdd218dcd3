/*
 * Dagger binding that injects the three BaseActivity fields. attach resolves the bus, mime and
 * quota bindings by key, and getDependencies lists them as members-injection dependencies.
 * injectMembers reads each binding and assigns it to the matching field. Subclass bindings reach
 * this class through their supertype binding, so it is the last step of their injection chain.
 */
package com.renrilor.binder.android.app;

import com.renrilor.binder.android.importing.MimesManager;
import com.renrilor.binder.android.importing.QuotaManager;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity> implements MembersInjector<BaseActivity> {
  private Binding<ThreadAwareBus> mBus;
  private Binding<MimesManager> mMimesManager;
  private Binding<QuotaManager> mQuotaManager;

  public BaseActivity$$InjectAdapter() {
    // No provide key is passed, so the graph can only inject members into an existing BaseActivity
    // and never constructs one.
    super(null, "members/com.renrilor.binder.android.app.BaseActivity", false, BaseActivity.class);
  }

  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBus = (Binding<ThreadAwareBus>)linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", BaseActivity.class, getClass().getClassLoader());
    mMimesManager = (Binding<MimesManager>)linker.requestBinding("com.renrilor.binder.android.importing.MimesManager", BaseActivity.class, getClass().getClassLoader());
    mQuotaManager = (Binding<QuotaManager>)linker.requestBinding("com.renrilor.binder.android.importing.QuotaManager", BaseActivity.class, getClass().getClassLoader());
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mMimesManager);
    injectMembersBindings.add(mQuotaManager);
  }

  @Override 
  public void injectMembers(BaseActivity object) {
    object.mBus = mBus.get();
    object.mMimesManager = mMimesManager.get();
    object.mQuotaManager = mQuotaManager.get();
  }

}
