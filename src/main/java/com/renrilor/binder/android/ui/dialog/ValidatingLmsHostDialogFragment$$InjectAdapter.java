/*
 * Lets a Dagger object graph build and fill a ValidatingLmsHostDialogFragment. attach looks up the
 * two bindings by their string keys, getDependencies reports them to the graph, and get or
 * injectMembers reads them. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package com.renrilor.binder.android.ui.dialog;

import com.renrilor.binder.android.importing.LmsHostValidationResult;
import com.renrilor.binder.android.util.AsyncJobManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from dagger to ValidatingLmsHostDialogFragment
 */
public final class ValidatingLmsHostDialogFragment$$InjectAdapter extends Binding<ValidatingLmsHostDialogFragment> implements Provider<ValidatingLmsHostDialogFragment>, MembersInjector<ValidatingLmsHostDialogFragment> {
  private Binding<AsyncJobManager<LmsHostValidationResult>> _lmsHostValidationManager;
  private Binding<AsyncJobDialogFragment> supertype;

  public ValidatingLmsHostDialogFragment$$InjectAdapter() {
    // The first key is for providing the fragment and the members/ key is for injecting into an
    // existing one; false marks it as not a singleton, so each get call builds a new fragment.
    super("com.renrilor.binder.android.ui.dialog.ValidatingLmsHostDialogFragment", "members/com.renrilor.binder.android.ui.dialog.ValidatingLmsHostDialogFragment", false, ValidatingLmsHostDialogFragment.class);
  }

  @Override 
  public void attach(Linker linker) {
    _lmsHostValidationManager = (Binding<AsyncJobManager<LmsHostValidationResult>>)linker.requestBinding("com.renrilor.binder.android.util.AsyncJobManager<com.renrilor.binder.android.importing.LmsHostValidationResult>", ValidatingLmsHostDialogFragment.class, getClass().getClassLoader());
    // The members/ key asks for the binding that fills AsyncJobDialogFragment's own @Inject
    // fields, so the superclass fields get set as well.
    supertype = (Binding<AsyncJobDialogFragment>)linker.requestBinding("members/com.renrilor.binder.android.ui.dialog.AsyncJobDialogFragment", ValidatingLmsHostDialogFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override 
  public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> allBindings) {
    // Both bindings go only into allBindings; nothing is added to injectableBindings.
    allBindings.add(_lmsHostValidationManager);
    allBindings.add(supertype);
  }

  @Override public ValidatingLmsHostDialogFragment get() {
    ValidatingLmsHostDialogFragment result = new ValidatingLmsHostDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(ValidatingLmsHostDialogFragment object) {
    // The subclass field is set first and the superclass fields after it, so both levels are
    // filled on the same object.
    object._lmsHostValidationManager = _lmsHostValidationManager.get();
    supertype.injectMembers(object);
  }
}
