/*
 * Fills the injected fields of an UploadTask: the controller, event bus, quota manager,
 * CloudPublishingService and CancelManager. These fields are transient, so an UploadTask restored
 * from the upload queue file arrives without them and gets them through this binding when the
 * queue's injector runs. attach must resolve all five bindings plus the ImportTask members binding
 * before injectMembers, which sets the five fields and then hands the task to the supertype
 * binding.
 */
package com.renrilor.binder.android.importing;

import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.binder.android.importing.ImportController.UploadTask;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * ModuleAdapter binding for {@link ImportController.UploadTask}.
 * We request our dependencies and inject the fields that need injecting, but other than that there
 * is no special behavior here.
 */
public final class ImportController$UploadTask$$InjectAdapter
        extends Binding<UploadTask>
        implements MembersInjector<UploadTask>
{
    private Binding<ImportController> _importController;
    private Binding<ThreadAwareBus> _eventBus;
    private Binding<QuotaManager> _quotaManager;
    private Binding<CloudPublishingService> _cps;
    private Binding<CancelManager> _cancelManager;
    private Binding<ImportController.ImportTask> supertype;

    public ImportController$UploadTask$$InjectAdapter()
    {
        // Only the members key is given, so this binding fills existing tasks; instances come from
        // the controller's constructor call or from the upload queue's converter.
        super(null, "members/com.renrilor.binder.android.importing.ImportController$UploadTask",
                false, UploadTask.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _importController = (Binding<ImportController>) linker.requestBinding(
                "com.renrilor.binder.android.importing.ImportController",
                UploadTask.class, getClass().getClassLoader());
        _eventBus = (Binding<ThreadAwareBus>) linker.requestBinding(
                "com.renrilor.binder.android.util.ThreadAwareBus",
                UploadTask.class, getClass().getClassLoader());
        _quotaManager = (Binding<QuotaManager>) linker.requestBinding(
                "com.renrilor.binder.android.importing.QuotaManager",
                UploadTask.class, getClass().getClassLoader());
        _cps = (Binding<CloudPublishingService>) linker.requestBinding(
                "com.renrilor.binder.android.rest.CloudPublishingService",
                UploadTask.class, getClass().getClassLoader());
        _cancelManager = (Binding<CancelManager>) linker.requestBinding(
                "com.renrilor.android.common.cancel.CancelManager",
                UploadTask.class, getClass().getClassLoader());
        // Requested by its members key because only the supertype's field injection is reused.
        supertype = (Binding<ImportController.ImportTask>) linker.requestBinding(
                "members/com.renrilor.binder.android.importing.ImportController$ImportTask",
                UploadTask.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Every dependency goes into the members set, since an UploadTask takes nothing through a
     * constructor the graph would call.
     */
    @Override
    public void getDependencies(Set<Binding<?>> bindings,
                                Set<Binding<?>> memberInjectorsToInject)
    {
        memberInjectorsToInject.add(_importController);
        memberInjectorsToInject.add(_eventBus);
        memberInjectorsToInject.add(_quotaManager);
        memberInjectorsToInject.add(_cps);
        memberInjectorsToInject.add(_cancelManager);
        memberInjectorsToInject.add(supertype);
    }

    @Override
    public void injectMembers(UploadTask uploadTask)
    {
        // The quota manager set here serves isQuotaAvailable, and the CancelManager is the one
        // that the task's onLogout and onDeleteComplete cancel.
        uploadTask._importController = _importController.get();
        uploadTask._eventBus = _eventBus.get();
        uploadTask._quotaManager = _quotaManager.get();
        uploadTask._cps = _cps.get();
        uploadTask._cancelManager = _cancelManager.get();
        supertype.injectMembers(uploadTask);
    }
}
