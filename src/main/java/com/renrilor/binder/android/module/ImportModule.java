package com.renrilor.binder.android.module;

import com.renrilor.binder.android.importing.AndroidSourceFile;
import com.renrilor.binder.android.importing.DocumentUpdater;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.importing.ImportNotificationManager;
import com.renrilor.binder.android.importing.LMSFileFetcher;
import com.renrilor.binder.android.importing.LMSSourceFile;
import com.renrilor.binder.android.importing.MimesManager;

import dagger.Module;

/** Injection module for document importing from external sources. This includes handling
 *  of MIME types and literal stream copying. **/
@Module(
    injects = {ImportController.class,
               ImportController.CopyTask.class,
               ImportController.UploadTask.class,
               ImportController.CopyService.class,
               ImportController.UploadService.class,
               DocumentUpdater.class,
               ImportNotificationManager.class,
               MimesManager.class,
               AndroidSourceFile.class,
               LMSSourceFile.class,
               LMSFileFetcher.class},
    complete = false,
    library = true
)
public class ImportModule {

}
