package com.renrilor.binder.android.module;

import com.renrilor.binder.android.controller.SyncController;
import com.renrilor.binder.android.controller.push.CreateCollectionPushTask;
import com.renrilor.binder.android.controller.push.CreateDocumentPushTask;
import com.renrilor.binder.android.controller.push.DeletePushTask;
import com.renrilor.binder.android.controller.push.MovePushTask;
import com.renrilor.binder.android.controller.push.UpdateCollectionPushTask;
import com.renrilor.binder.android.controller.push.UpdatePageStatePushTask;
import com.renrilor.binder.android.service.ContentDownloadService;
import com.renrilor.binder.android.service.ContentRequestFactory;
import com.renrilor.binder.android.service.ExportDocumentsIntentService;

import dagger.Module;

/** Injection module for background services (including push tasks and other non-UI components). **/
@Module(
    injects = {
        ContentDownloadService.class,
        ContentRequestFactory.class,
        SyncController.class,
        SyncController.SyncService.class,
        CreateCollectionPushTask.class,
        UpdateCollectionPushTask.class,
        MovePushTask.class,
        DeletePushTask.class,
        CreateDocumentPushTask.class,
        UpdatePageStatePushTask.class,
        ExportDocumentsIntentService.class
    },
    complete = false,
    library = true
)
public class ServiceModule {

}
