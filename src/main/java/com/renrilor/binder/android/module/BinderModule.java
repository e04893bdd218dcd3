package com.renrilor.binder.android.module;

import android.app.NotificationManager;
import android.content.Context;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.util.ThreadAwareBus;

import dagger.Module;
import dagger.Provides;

import java.io.File;

import javax.inject.Singleton;

/**
 * Root module: it pulls in every listed module so their bindings form one graph, which must then
 * resolve every dependency for BinderApplication.
 */
@Module(
    includes = {ActivityModule.class,
                AnnotationsModule.class,
                ApiModule.class,
                AuthenticationModule.class,
                GcmModule.class,
                ImportModule.class,
                ServiceModule.class,
                StateModule.class,
                TelemetryModule.class,
                UtilModule.class},
    injects = BinderApplication.class
)
public class BinderModule {

    private final BinderApplication mApplication;

    private static final String DOCUMENTS_PATH = "documents";
    // Nested under DOCUMENTS_PATH, so the export directory lives inside the documents directory.
    private static final String DOCUMENTS_EXPORT_PATH = "documents/export";

    public BinderModule(final BinderApplication application) {
        mApplication = application;
    }

    /** Provides the single Android application context which is injected into application classes. **/
    @Provides
    @ForApplication
    Context providesApplicationContext() {
        // Returns the application itself, so every @ForApplication Context is the same object even
        // without @Singleton.
        return mApplication;
    }

    /** Provides a global thread-aware event bus. **/
    @Provides @Singleton
    ThreadAwareBus providesBus() {
        return new ThreadAwareBus();
    }

    /** Provides a global notification manager for the app. **/
    @Provides @Singleton
    NotificationManager provideNotificationManager(final @ForApplication Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Provides the directory in which documents are stored, creating it if needed. **/
    @Provides @ForConfig("DocumentDirectory")
    File providesDocumentDirectory(final @ForApplication Context context) {
        File dir = new File(context.getFilesDir(), DOCUMENTS_PATH);
        if (!dir.exists()) {
            // mkdirs also creates missing parents, so this works even if the documents directory
            // does not exist yet.
            dir.mkdirs();
        }
        return dir;
    }

    /** Provides the directory in which exported documents are stored, creating it if needed. **/
    @Provides @ForConfig("DocumentExportDirectory")
    File providesDocumentExportDirectory(final @ForApplication Context context) {
        File dir = new File(context.getFilesDir(), DOCUMENTS_EXPORT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
