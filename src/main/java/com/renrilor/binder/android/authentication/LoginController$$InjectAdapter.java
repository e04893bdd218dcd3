package com.renrilor.binder.android.authentication;

import android.content.Context;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<LoginController>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * - Injecting the annotated constructor {@link LoginController#LoginController(Context,ThreadAwareBus,EdudentityAuthenticationProvider,AccountStore,UserInfoState)}
 * - Resolving requested bindings for {@link Context}.
 * - Resolving requested bindings for {@link ThreadAwareBus}.
 * - Resolving requested bindings for {@link EdudentityAuthenticationProvider}.
 * - Resolving requested bindings for {@link AccountStore}.
 * - Resolving requested bindings for {@link UserInfoState}.
 * - Return instances of {@link LoginController}
 */
public final class LoginController$$InjectAdapter extends Binding<LoginController> implements Provider<LoginController> {
  /**
   * These stay null until attach() runs, and get() depends on them.
   */
  private Binding<Context> context;
  private Binding<ThreadAwareBus> bus;
  private Binding<EdudentityAuthenticationProvider> authProvider;
  private Binding<AccountStore> accountStore;
  private Binding<UserInfoState> userInfoState;

  /**
   * Creates a binding for {@link LoginController}.
   */
  public LoginController$$InjectAdapter() {
    // The provider key and members key are the class name. "true" marks the binding as a
    // singleton, matching @Singleton on LoginController.
    super("com.renrilor.binder.android.authentication.LoginController", "members/com.renrilor.binder.android.authentication.LoginController", true, LoginController.class);
  }

  /**
   * Links the bindings for {@link LoginController}.
   *
   * @param linker the linker used to lazily link bindings for {@link LoginController}.
   */
  @Override
  public void attach(Linker linker) {
    // The key includes the @ForApplication qualifier, so only the application-qualified Context is
    // resolved. Every key must match the constructor parameter's type and qualifier exactly, or
    // linking fails.
    context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", LoginController.class, getClass().getClassLoader());
    bus = (Binding<ThreadAwareBus>) linker.requestBinding("com.renrilor.binder.android.util.ThreadAwareBus", LoginController.class, getClass().getClassLoader());
    authProvider = (Binding<EdudentityAuthenticationProvider>) linker.requestBinding("com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider", LoginController.class, getClass().getClassLoader());
    accountStore = (Binding<AccountStore>) linker.requestBinding("com.renrilor.android.common.authprovider.AccountStore", LoginController.class, getClass().getClassLoader());
    userInfoState = (Binding<UserInfoState>) linker.requestBinding("com.renrilor.binder.android.state.UserInfoState", LoginController.class, getClass().getClassLoader());
  }

  /**
   * Adds the transitive dependencies of {@link LoginController} to the given set.
   *
   * @param getBindings the set of transitive dependencies for the non-library binding graph.
   * @param injectMembersBindings the set of transitive dependencies for the members-injection binding graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five are constructor dependencies. Nothing goes into injectMembersBindings because no
    // fields are injected.
    getBindings.add(context);
    getBindings.add(bus);
    getBindings.add(authProvider);
    getBindings.add(accountStore);
    getBindings.add(userInfoState);
  }

  /**
   * Returns a fully-injected instance of {@link LoginController}.
   *
   * @return a fully-injected instance of {@link LoginController}.
   */
  @Override
  public LoginController get() {
    // The argument order must match the constructor's parameter order, which is context, bus,
    // provider, store, state.
    LoginController result = new LoginController(context.get(), bus.get(), authProvider.get(), accountStore.get(), userInfoState.get());
    return result;
  }

}
