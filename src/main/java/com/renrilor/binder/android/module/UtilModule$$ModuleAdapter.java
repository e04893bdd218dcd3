/*
 * Registers the three provider methods of UtilModule with Dagger's object graph. getBindings
 * creates one ProvidesBinding per method and keys it by the provided type's string. Each binding's
 * get forwards to the matching method on the module instance it was built with. The two
 * job-manager bindings need an application Context, which they request from the Linker in attach
 * and report in getDependencies, so attach must run before get. The constructor passes the
 * module's injects list and flags so the graph knows which types this module may inject.
 */
package com.renrilor.binder.android.module;

import android.content.Context;

import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.binder.android.importing.FetchTopicDetailsResult;
import com.renrilor.binder.android.importing.LmsHostValidationResult;
import com.renrilor.binder.android.util.AsyncJobManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link UtilModule}.
 */
public final class UtilModule$$ModuleAdapter extends ModuleAdapter<UtilModule> {
  
  /**
   * Keys with the "members/" prefix name types whose fields this module may inject, matching the
   * injects list on UtilModule.
   */
  private static final String[] INJECTS = {
      "members/com.renrilor.binder.android.util.AsyncJobManager", "members/com.renrilor.binder.android.importing.ValidateLmsHostJob", "members/com.renrilor.binder.android.importing.FetchTopicDetailsJob"
  };
  private static final Class<?>[] STATIC_INJECTIONS = { 
  };
  private static final Class<?>[] INCLUDES = { 
  };
  
  public UtilModule$$ModuleAdapter() {
    // The arguments after INCLUDES mirror the annotation. The first false is the overrides flag,
    // then complete=false lets dependencies such as the Context come from other modules, and the
    // last value sets library=true.
    super(UtilModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }
  
  @Override public UtilModule newModule() {
    return new UtilModule();
  }
  
  /**
   * Each key string must match exactly the key a consumer requests. The generic arguments are part
   * of the key, so the two AsyncJobManager bindings stay distinct instead of colliding.
   */
  @Override public void getBindings(BindingsGroup map, UtilModule module) {
    ProvidesBinding<?> binding;
    
    // com.renrilor.android.common.cancel.CancelManager providesCancelManager()
    binding = new ProvidesCancelManagerProvidesAdapter(module);
    map.contributeProvidesBinding("com.renrilor.android.common.cancel.CancelManager", binding);
    
    // com.renrilor.binder.android.util.AsyncJobManager<com.renrilor.binder.android.importing.LmsHostValidationResult> providesLmsValidationJobManager(android.content.Context)
    binding = new ProvidesLmsValidationJobManagerProvidesAdapter(module);
    map.contributeProvidesBinding("com.renrilor.binder.android.util.AsyncJobManager<com.renrilor.binder.android.importing.LmsHostValidationResult>", binding);
    
    // com.renrilor.binder.android.util.AsyncJobManager<com.renrilor.binder.android.importing.FetchTopicDetailsResult> providesFetchTopicDetailsJobManager(android.content.Context)
    binding = new ProvidesFetchTopicDetailsJobManagerProvidesAdapter(module);
    map.contributeProvidesBinding("com.renrilor.binder.android.util.AsyncJobManager<com.renrilor.binder.android.importing.FetchTopicDetailsResult>", binding);
    
  }
  
  /**
   * Provides method for {@code UtilModule.providesCancelManager()}.
   */
  public static final class ProvidesCancelManagerProvidesAdapter extends ProvidesBinding<CancelManager>
      implements Provider<CancelManager> {
    private final UtilModule module;
    
    public ProvidesCancelManagerProvidesAdapter(UtilModule module) {
      // NOT_SINGLETON means every request calls providesCancelManager again, so each injection
      // point gets a new CancelManager.
      super("com.renrilor.android.common.cancel.CancelManager", NOT_SINGLETON, "com.renrilor.binder.android.module.UtilModule", "providesCancelManager");
      this.module = module;
      // Marks the binding as library so graph analysis does not report it as unused when nothing
      // injects it.
      setLibrary(true);
    }
    
    @Override public CancelManager get() {
      return module.providesCancelManager();
    }
  }
  
  /**
   * Provides method for {@code UtilModule.providesLmsValidationJobManager(android.content.Context)}.
   */
  public static final class ProvidesLmsValidationJobManagerProvidesAdapter extends ProvidesBinding<AsyncJobManager<LmsHostValidationResult>>
      implements Provider<AsyncJobManager<LmsHostValidationResult>> {
    private final UtilModule module;
    private Binding<Context> context;
    
    public ProvidesLmsValidationJobManagerProvidesAdapter(UtilModule module) {
      // IS_SINGLETON makes the graph keep the first manager built and return it on later requests,
      // matching @Singleton on the module method.
      super("com.renrilor.binder.android.util.AsyncJobManager<com.renrilor.binder.android.importing.LmsHostValidationResult>", IS_SINGLETON, "com.renrilor.binder.android.module.UtilModule", "providesLmsValidationJobManager");
      this.module = module;
      setLibrary(true);
    }
    
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // The key carries the ForApplication qualifier, so only a Context bound under that qualifier
      // satisfies it. The field stays null until the linker calls attach.
      context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", UtilModule.class, getClass().getClassLoader());
    }
    
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the Context binding lets the graph link and check it before this binding is
      // used.
      getBindings.add(context);
    }
    
    @Override public AsyncJobManager<LmsHostValidationResult> get() {
      // Resolves the Context and delegates to the module. Under IS_SINGLETON the graph reuses the
      // manager returned by the first call.
      return module.providesLmsValidationJobManager(context.get());
    }
  }
  
  /**
   * Provides method for {@code UtilModule.providesFetchTopicDetailsJobManager(android.content.Context)}.
   */
  public static final class ProvidesFetchTopicDetailsJobManagerProvidesAdapter extends ProvidesBinding<AsyncJobManager<FetchTopicDetailsResult>>
      implements Provider<AsyncJobManager<FetchTopicDetailsResult>> {
    private final UtilModule module;
    private Binding<Context> context;
    
    public ProvidesFetchTopicDetailsJobManagerProvidesAdapter(UtilModule module) {
      super("com.renrilor.binder.android.util.AsyncJobManager<com.renrilor.binder.android.importing.FetchTopicDetailsResult>", IS_SINGLETON, "com.renrilor.binder.android.module.UtilModule", "providesFetchTopicDetailsJobManager");
      this.module = module;
      setLibrary(true);
    }
    
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Uses the same qualified Context key as the validation binding, so both managers are built
      // from the same application Context binding.
      context = (Binding<Context>) linker.requestBinding("@com.renrilor.binder.android.module.ForApplication()/android.content.Context", UtilModule.class, getClass().getClassLoader());
    }
    
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }
    
    @Override public AsyncJobManager<FetchTopicDetailsResult> get() {
      // Delegates to the module; as with the validation manager, the result is reused under
      // IS_SINGLETON.
      return module.providesFetchTopicDetailsJobManager(context.get());
    }
  }
}
