/*
 * Moves files into the app in two persisted stages. importFiles gives the batch an id and each
 * file a random GUID and queues one CopyTask; CopyService runs it, copying each source into the
 * private files directory under its GUID and posting OnCreateDocuments for the copies that
 * succeeded. When an OnDocumentCreationExecuted event reports success, an UploadTask is queued for
 * UploadService, which checks quota, uploads the file and records the outcome. Both services run
 * one task at a time: preExecute and onComplete on the main thread, execute on a worker thread,
 * with the returned TaskResult deciding whether the task leaves the queue and whether the next one
 * starts.
 */
package com.renrilor.binder.android.importing;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.android.common.cancel.CancelledException;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnCreateDocuments;
import com.renrilor.binder.android.event.OnDeleteComplete;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.importing.events.CopyCompleteEvent;
import com.renrilor.binder.android.importing.events.CopyProgressEvent;
import com.renrilor.binder.android.importing.events.CopyStartedEvent;
import com.renrilor.binder.android.importing.events.ImportBatchCompleteEvent;
import com.renrilor.binder.android.importing.events.OnDocumentCreationExecuted;
import com.renrilor.binder.android.importing.events.QuotaChangedEvent;
import com.renrilor.binder.android.importing.events.UploadCompleteEvent;
import com.renrilor.binder.android.importing.events.UploadProgressEvent;
import com.renrilor.binder.android.importing.events.UploadStartedEvent;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.response.QuotaResponse;
import com.renrilor.binder.android.rest.response.UploadResponse;
import com.renrilor.binder.android.util.GsonConverter;
import com.renrilor.binder.android.util.IncrementingID;
import com.renrilor.binder.android.util.NetworkConnectionReceiver;
import com.renrilor.binder.android.util.TaskResult;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.binder.android.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.Task;
import com.squareup.tape.TaskInjector;
import com.squareup.tape.TaskQueue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;

/**
 * Centralized controller that manages the import/upload of files.
 */
@Singleton
public class ImportController
{
    /**
     * The maximum allowable import file size.
     */
    public static final long MAX_IMPORT_FILE_SIZE_BYTES = 300 * 1024 * 1024;

    private static final String TAG = ImportController.class.getName();
    /**
     * Source of batch ids, keyed by TAG plus ".ImportBatchID"; isImportBatchComplete compares ids
     * by size, so it relies on each getNextId result exceeding the ones before it.
     */
    private final IncrementingID _importBatchId;
    private final Context _appContext;
    /**
     * Private app directory "import", which holds the two queue files and the files directory.
     */
    private final File _importDir;
    /**
     * Holds each copied document as a file named by its GUID; see getLocalFile.
     */
    private final File _importFilesDir;
    /**
     * Scratch space handed to file fetchers during a copy; it is emptied each time the controller
     * is constructed.
     */
    private final File _importTempFilesDir;

    /**
     * Set by the object graph inside the constructor before register uses it, and set again by the
     * inject adapter after construction.
     */
    @Inject protected ThreadAwareBus _eventBus;
    @Inject protected ImportNotificationManager _importNotificationManager;
    /**
     * Each queue is backed by its own file under the import directory, so pending tasks outlive
     * the process; the matching service is started whenever a task is added.
     */
    private ImportTaskQueue _copyTaskQueue;
    private ImportTaskQueue _uploadTaskQueue;

    /**
     * Maps upload status codes to the corresponding LocalDocumentState.
     * We use this value in order to store the upload status in the local database.
     */
    private static final HashMap<UploadStatus, Contract.Content.LocalDocumentState> _mapUploadToLocalState =
            new HashMap<UploadStatus, Contract.Content.LocalDocumentState>();

    /**
     * Only these three statuses get a stored local state; for any other status, such as Success or
     * Cancelled, setLocalDocumentState finds null and writes nothing.
     */
    static
    {
        _mapUploadToLocalState.put(UploadStatus.NoQuota, Contract.Content.LocalDocumentState.NoQuota);
        _mapUploadToLocalState.put(UploadStatus.NetworkError, Contract.Content.LocalDocumentState.NoConnection);
        _mapUploadToLocalState.put(UploadStatus.ServerError, Contract.Content.LocalDocumentState.ServerError);
    }

    /**
     * Order matters here: the inject call must come before register because _eventBus is null
     * until then, and the temp directory is created and emptied before the queues exist. mkdirs on
     * the temp directory also creates the files directory above it. The queues are created last;
     * if a queue file still holds tasks from an earlier run, creating it starts the matching
     * service, and that service reaches the queue through this controller.
     */
    @Inject
    public ImportController(@ForApplication Context appContext)
    {
        AppLog.i(TAG, "ImportManager c-tor");

        BinderApplication.get(appContext).getObjectGraph().inject(this);
        _eventBus.register(this);
        _appContext = appContext;
        _importDir = appContext.getDir("import", Context.MODE_PRIVATE);
        _importFilesDir = new File(_importDir, "files");
        _importTempFilesDir = new File(_importFilesDir, "temp");
        _importTempFilesDir.mkdirs();
        deleteTempFiles();
        _importBatchId = new IncrementingID(appContext, TAG + ".ImportBatchID");

        _copyTaskQueue = ImportTaskQueue.createFileQueue(_appContext,
                new File(_importDir, "CopyTaskQueue"),
                CopyService.class, CopyTask.converter);

        _uploadTaskQueue = ImportTaskQueue.createFileQueue(_appContext,
                new File(_importDir, "UploadTaskQueue"),
                UploadService.class, UploadTask.converter);
    }

    /**
     * Maps a document GUID to its local copy; the copy target, the upload source and every
     * deletion of a local copy use this path, so they must stay in step.
     */
    public File getLocalFile(String documentGuid)
    {
        return new File(_importFilesDir, documentGuid);
    }

    /**
     * File.list returns null when the directory is missing or can't be read, which the check turns
     * into doing nothing.
     */
    private void deleteTempFiles()
    {
        String[] tempFiles = _importTempFilesDir.list();
        if (tempFiles != null)
            for (String tempFile : tempFiles)
                new File(_importTempFilesDir, tempFile).delete();
    }

    /**
     * @return a uniquely assigned ID for this batch of files
     */
    public long importFiles(ArrayList<SourceFile> sourceFiles, String parentGuid)
    {
        ThreadUtils.enforceMainThread();
        AppLog.i(TAG, "importFile()");

        long batchId = _importBatchId.getNextId();
        ArrayList<DocumentInfo> documentList = new ArrayList<DocumentInfo>(sourceFiles.size());

        for (SourceFile sourceFile : sourceFiles)
        {
            String documentGuid = UUID.randomUUID().toString();
            DocumentInfo documentInfo = new DocumentInfo(documentGuid, sourceFile, parentGuid);
            documentList.add(documentInfo);
        }

        CopyTask copyTask = new CopyTask(batchId, documentList);
        _copyTaskQueue.add(copyTask);

        return batchId;
    }

    /**
     * Tasks leave the copy queue from the head, and a task stays there until its onComplete lets
     * it be removed, so a head whose batch id is greater than the one asked about means that batch
     * is done. For example, with batch 7 at the head, asking about batch 5 gives true and asking
     * about 7 gives false; an empty queue gives true for any id.
     */
    public boolean isImportBatchComplete(long batchId)
    {
        ThreadUtils.enforceMainThread();
        CopyTask copyTask = (CopyTask) _copyTaskQueue.peek();

        return (copyTask == null || copyTask.getBatchId() > batchId);
    }

    /**
     * Starts the upload service on every connectivity change, whatever the new state; with an
     * empty queue the service stops itself, and with a task already running the start is ignored
     * by executeNext.
     */
    @Subscribe
    public void onNetworkConnectionChanged(NetworkConnectionReceiver.NetworkConnectionChangeEvent event)
    {
        startUploadService();
    }

    /**
     * Resumes uploads only when the new quota reports space available.
     */
    @Subscribe
    public void onQuotaChanged(QuotaChangedEvent event)
    {
        if (event.quota.isQuotaAvailable())
            startUploadService();
    }

    /**
     * Delete local copies of document files that have been deleted remotely.
     */
    @Subscribe
    public void onDeleteComplete(OnDeleteComplete event)
    {
        // Once the copy is gone, a queued UploadTask for that GUID sets itself Cancelled in
        // preExecute, and onDocumentCreationExecuted no longer reports failures for it.
        for (String documentGuid: event.getDeletedDocumentGuids())
            getLocalFile(documentGuid).delete();
    }

    /**
     * Empties both persisted queues; tasks already executing also receive RequestLogout through
     * their own subscriptions and cancel their current operation.
     */
    @Subscribe
    public void onLogout(RequestLogout event)
    {
        AppLog.i(TAG, "onLogout()");
        _copyTaskQueue.clear();
        _uploadTaskQueue.clear();
    }

    /**
     * If the service is already running, startService just delivers another onStartCommand, and
     * executeNext returns at once while a task is in progress.
     */
    private ComponentName startUploadService()
    {
        Intent intent = new Intent(_appContext, UploadService.class);
        return _appContext.startService(intent);
    }

    /**
     * Called both from UploadTask.execute on the worker thread and from onDocumentCreationExecuted
     * on the main thread. A status that should not be retried deletes the local copy, so only
     * retryable failures keep the file for a later attempt. The completion event and the stored
     * local state follow for every status, and Success alone requests a sync.
     */
    private void handleUploadStatus(UploadStatus status, String documentGuid, String documentName,
                                    long fileSizeInBytes, long durationInMillis)
    {
        if (!status.shouldRetry)
            getLocalFile(documentGuid).delete();

        _eventBus.post(new UploadCompleteEvent(documentGuid, documentName, fileSizeInBytes, status, durationInMillis));
        setLocalDocumentState(documentGuid, status);

        if (status == UploadStatus.Success)
        {
            // Incremental sync now to capture the changes we just introduced.
            _eventBus.post(new OnSyncRequested(false));
        }
    }

    /**
     * Called before each upload attempt so that a state stored by an earlier failed attempt, such
     * as NoConnection, doesn't outlive the retry.
     */
    private void clearLocalDocumentState(String documentGuid)
    {
        _appContext.getContentResolver().delete(
                Provider.URI_LOCAL_DOCUMENT_STATES,
                "content_guid = ?",
                new String[] {documentGuid});
    }

    /**
     * Inserts a new row rather than updating one; clearLocalDocumentState deletes the rows for the
     * GUID before the next attempt. Statuses missing from the map leave the table untouched.
     */
    private void setLocalDocumentState(String documentGuid, UploadStatus status)
    {
        Contract.Content.LocalDocumentState localState = _mapUploadToLocalState.get(status);
        if (localState != null)
        {
            ContentResolver resolver = _appContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("content_guid", documentGuid);
            values.put("local_document_state", localState.name());
            resolver.insert(Provider.URI_LOCAL_DOCUMENT_STATES, values);
        }
    }

    private File getImportDirectory(Context context)
    {
        return _appContext.getFilesDir();
    }

    /**
     * Event handler.
     */
    @Subscribe
    public void onDocumentCreationExecuted(OnDocumentCreationExecuted event)
    {
        // On Success the file is queued for upload. Any other status is reported through
        // handleUploadStatus, but only while the local copy still exists: a non-retryable status
        // deletes that copy, so a repeated event for the same GUID is not reported twice.
        if (event.status == UploadStatus.Success)
        {
            UploadTask task = new UploadTask(event.documentGuid, event.name, event.mimeType, event.parentGuid);
            _uploadTaskQueue.add(task);
        }
        else
        {
            if (getLocalFile(event.documentGuid).exists())
            {
                handleUploadStatus(event.status, event.documentGuid, event.name,
                        event.sizeInBytes, event.durationMillis);
            }
        }
    }

    /**
     * Interface that we use to get the injector to populate queue entries.
     */
    private static class ImportTaskInjector implements TaskInjector<ImportTask>
    {
        private final Context _appContext;

        public ImportTaskInjector(Context appContext)
        {
            _appContext = appContext;
        }

        @Override
        public void injectMembers(ImportTask importTask)
        {
            BinderApplication.get(_appContext).getObjectGraph().inject(importTask);
        }
    }

    /**
     * A single queue entry for import tasks.  You should not save this object for longer than it
     * takes to initialize and enqueue a new task.  Anything important should get saved to the
     * database.  Objects that are in the queue already may be stale and tasks are the only ones
     * that should be executed on the queue entries.
     */
    public abstract static class ImportTask implements Task<Void>
    {
        /**
         * Called on the main thread before execute; the tasks use it to register on the event bus.
         */
        public abstract void preExecute();
        /**
         * Called on the main thread after execute; the result's dequeue flag decides whether the
         * task leaves the queue and its proceed flag whether the service runs the next one.
         */
        public abstract TaskResult onComplete();
    }

    /**
     * A queue that persists tasks to disk.
     */
    private static class ImportTaskQueue extends TaskQueue<ImportTask>
    {
        private final Context _appContext;
        private final Class<? extends Service> _serviceClass;

        /**
         * Each queue file holds one task type, set by the converter: CopyTask.converter for the
         * copy queue and UploadTask.converter for the upload queue. A failure to open the file is
         * raised as an unchecked exception.
         */
        public static ImportTaskQueue createFileQueue(Context appContext,
                                                      File fileQueueFile,
                                                      Class<? extends Service> serviceClass,
                                                      FileObjectQueue.Converter<ImportTask> converter)
        {
            try
            {
                FileObjectQueue<ImportTask> queue = new FileObjectQueue<ImportTask>(fileQueueFile, converter);
                return new ImportTaskQueue(appContext, queue, serviceClass);
            }
            catch (IOException ex)
            {
                throw new RuntimeException("Failed to create " + TAG);
            }
        }

        /**
         * Starting the service after each add means new work begins even if the service stopped
         * itself when the queue last ran empty.
         */
        @Override
        public void add(ImportTask entry)
        {
            super.add(entry);
            startService();
        }

        public void clear()
        {
            while (peek() != null)
                remove();
        }

        /**
         * Tasks left in the file by an earlier process are resumed here by starting the service at
         * construction.
         */
        private ImportTaskQueue(Context appContext, ObjectQueue<ImportTask> objectQueue,
                                Class<? extends Service> serviceClass)
        {
            super(objectQueue, new ImportTaskInjector(appContext));
            _appContext = appContext;
            _serviceClass = serviceClass;

            if (size() > 0)
                startService();
        }

        private void startService()
        {
            Intent intent = new Intent(_appContext, _serviceClass);
            _appContext.startService(intent);
        }
    }

    /**
     * Abstract Service that is started each time we add a new task (and possibly restarted by the
     * Android system if it needs to reclaim our resources).  This is a very dumb service and
     * does not keep track of the state of recent tasks.  It basically works like this:
     *
     * 1. Service onStartCommand starts (or continues).
     * 2. Gets next available task from the task queue.
     * 3. Calls preExecute on the main UI thread (caution!).
     * 4. Calls execute on a background thread.
     * 5. Calls onComplete on the main UI thread.
     * 6. Repeat steps 2-5 until there are no more tasks to execute.
     * 7. Calls stopSelf().
     *
     * Note that this lame-o Service can be killed at any point in time.  See any task for logic
     * that might need to be executed on restart.
     */
    public abstract static class ImportService extends Service
    {
        private final String TAG = getClass().getName();
        /**
         * Set when a task starts and cleared in completeTask; both happen on the main thread,
         * since onStartCommand runs there and completeTask is posted there, so no lock is needed.
         * It keeps a second onStartCommand from starting another task while one runs.
         */
        private boolean _running = false;
        /**
         * Handler on the main looper, used to bring each finished task back to the main thread.
         */
        private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

        @Inject protected ImportController _importController;

        @Override
        public void onCreate()
        {
            super.onCreate();
            AppLog.i(TAG, "onCreate()");
            // Fills _importController, which getTaskQueue needs before the first onStartCommand.
            BinderApplication.get(this).getObjectGraph().inject(this);
        }

        /**
         * Standard onStartCommand.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId)
        {
            AppLog.i(TAG, "onStartCommand");
            executeNext();
            return START_STICKY;
        }

        /**
         * peek leaves the task in the queue, so a task interrupted by the process being killed is
         * still in the file and runs again on restart. With an empty queue the service stops
         * itself.
         */
        private void executeNext()
        {
            AppLog.i(TAG, "executeNext()");

            if (_running)
            {
                AppLog.i(TAG, "already running; never mind");
                return;
            }

            final ImportTask task = getTaskQueue().peek();

            if (task != null)
            {
                AppLog.i(TAG, "Executing next task...");
                _running = true;

                // Let the task perform last minute work on the main thread.
                task.preExecute();

                // Do the real work in a background thread.
                Thread execThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        performTask(task);
                    }
                });

                execThread.start();
            }
            else
            {
                AppLog.i(TAG, "No more tasks; stopping self");
                stopSelf();
            }
        }

        /**
         * Runs on the worker thread; only execute happens here, and the task is handed back to the
         * main thread before any queue change.
         */
        private void performTask(final ImportTask task)
        {
            AppLog.i(TAG, "Executing task...");
            task.execute(null);
            AppLog.i(TAG, "Done Executing task");

            // Only do cleanup on the main thread to avoid any concurrency issues.
            MAIN_THREAD.post(new Runnable()
            {
                @Override
                public void run()
                {
                    completeTask(task);
                }
            });
        }

        /**
         * Clearing _running must come before executeNext, which would otherwise return at once. A
         * result that dequeues but doesn't proceed removes the task and stops the service until
         * the next start; one that neither dequeues nor proceeds leaves the task at the head for
         * the next start to retry.
         */
        private void completeTask(ImportTask task)
        {
            TaskResult result = task.onComplete();
            AppLog.i(TAG, "ImportTask.onComplete returns " + result);

            if (result.dequeue)
            {
                AppLog.i(TAG, "Dequeue task");
                getTaskQueue().remove();
            }

            _running = false;

            if (result.proceed)
            {
                AppLog.i(TAG, "Proceed");
                executeNext();
            }
            else
            {
                AppLog.i(TAG, "Pause the queue");
                stopSelf();
            }
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            AppLog.i(TAG, "onDestroy()");
        }

        @Override
        @Nullable
        public IBinder onBind(Intent intent)
        {
            return null;  // Just do STARTED, not BOUND.
        }

        /**
         * Each concrete service returns the controller queue it drains.
         */
        protected abstract ImportTaskQueue getTaskQueue();
    }

    /**
     * Actual Service that we use for uploading documents.
     */
    public static class UploadService extends ImportService
    {
        @Override
        protected ImportTaskQueue getTaskQueue()
        {
            // Read through the injected controller, so this only works after onCreate has injected
            // it.
            return _importController._uploadTaskQueue;
        }
    }

    /**
     * Actual Service that we use for copying documents.
     */
    public static class CopyService extends ImportService
    {
        @Override
        protected ImportTaskQueue getTaskQueue()
        {
            return _importController._copyTaskQueue;
        }
    }

    /**
     * ImportTask for copying a batch of documents from their sources to our local import
     * directory.
     */
    public static class CopyTask extends ImportTask
    {
        private static final String TAG = CopyTask.class.getName();

        /**
         * Only _batchId and _documentList are written to the queue file; the converter's from
         * method reads them back by these names.
         */
        private final long _batchId;
        private final ArrayList<DocumentInfo> _documentList;
        /**
         * Transient and rebuilt for each run, since from goes through the constructor; they split
         * the list into documents copied and documents that failed.
         */
        private final transient ArrayList<DocumentInfo> _succeededDocuments = new ArrayList<DocumentInfo>();
        private final transient ArrayList<DocumentInfo> _failedDocuments = new ArrayList<DocumentInfo>();
        /**
         * Each task owns its CancelManager, which onLogout cancels.
         */
        private final transient CancelManager _cancelManager = new CancelManager();

        @Inject protected transient ImportController _importController;
        @Inject protected transient ThreadAwareBus _eventBus;

        public CopyTask(long batchId, ArrayList<DocumentInfo> documentList)
        {
            _batchId = batchId;
            _documentList = documentList;
        }

        /**
         * Registering here lets onLogout reach this task while execute runs; onComplete
         * unregisters it.
         */
        @Override
        public void preExecute()
        {
            _eventBus.register(this);
        }

        public long getBatchId()
        {
            return _batchId;
        }

        /**
         * Copies each document in turn. A document whose local copy already exists counts as
         * copied without work or events, which lets a task restarted after the process died skip
         * what it had finished. Each attempted document gets a CopyStartedEvent and a matching
         * CopyCompleteEvent with its elapsed time. Cancellation records the current document as
         * failed and stops the loop, leaving later documents in neither list; any other throwable
         * is recorded and reported the same way and then rethrown.
         */
        @Override
        public void execute(Void input)
        {
            for (DocumentInfo documentInfo : _documentList)
            {
                if (_importController.getLocalFile(documentInfo.documentGuid).exists())
                {
                    // File already exists.
                    _succeededDocuments.add(documentInfo);
                    continue;
                }
                _eventBus.post(new CopyStartedEvent(documentInfo.documentGuid,
                        documentInfo.sourceFile.getName()));

                long startNanos = System.nanoTime();
                boolean success = false;
                try
                {
                    success = copyDocument(documentInfo);
                }
                catch (CancelledException ex)
                {
                    // Go ahead and break out.
                    _failedDocuments.add(documentInfo);
                    long durationInMillis = TimeUnit.MILLISECONDS
                            .convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
                    postCopyCompleteEvent(documentInfo, false, durationInMillis);
                    break;
                }
                catch (Throwable ex)
                {
                    _failedDocuments.add(documentInfo);
                    long durationInMillis = TimeUnit.MILLISECONDS
                            .convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
                    postCopyCompleteEvent(documentInfo, false, durationInMillis);
                    throw ex;
                }
                (success ? _succeededDocuments : _failedDocuments).add(documentInfo);
                // convert truncates toward zero: 2,500,400,000 ns of copying gives 2500 ms.
                long durationInMillis = TimeUnit.MILLISECONDS
                        .convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
                postCopyCompleteEvent(documentInfo, success, durationInMillis);
            }
        }

        /**
         * Make sure we always send an event that matches the event we sent at the beginning of this
         * phase of the file.
         */
        private void postCopyCompleteEvent(DocumentInfo documentInfo, boolean success,
                                           long duration)
        {
            _eventBus.post(new CopyCompleteEvent(documentInfo.documentGuid,
                    documentInfo.sourceFile.getName(), documentInfo.sourceFile.getSizeInBytes(),
                    documentInfo.sourceFile.getSourceName(), success, duration));
        }

        /**
         * Returns true once the fetcher finishes, false when it fails with an IOException or
         * SecurityException, and lets CancelledException pass up to execute, which then stops the
         * batch. The fetcher is handed to the task's CancelManager before fetch, so the cancel
         * issued by onLogout is directed at it.
         */
        private boolean copyDocument(final DocumentInfo documentInfo)
                throws CancelledException
        {
            AppLog.i(TAG, "Executing copy task for " + documentInfo);

            try
            {
                // Actual work happens here.
                File target = _importController.getLocalFile(documentInfo.documentGuid);

                FileProgressCallback progressCallback =
                        new FileProgressCallback()
                        {
                            @Override
                            public void onProgress(int bytesTransferred, int totalBytesTransferred)
                            {
                                // A fraction from 0 to 1, not a percentage: 512 of 2048 bytes
                                // gives 0.25.
                                float percentComplete = (float) totalBytesTransferred
                                        / (float) documentInfo.sourceFile.getSizeInBytes();
                                _eventBus.post(new CopyProgressEvent(documentInfo.documentGuid,
                                        documentInfo.sourceFile.getName(), percentComplete));
                            }
                        };

                FileFetcher fileFetcher = documentInfo.sourceFile.getFetcher(
                        _importController._appContext,
                        _importController._importTempFilesDir, target, progressCallback);
                _cancelManager.setCurrentOperation(fileFetcher);

                // At this point we have intense and therefore potentially long-running IO.
                fileFetcher.fetch();

                // So far so good.
                return true;
            }
            catch (CancelledException cancelEx)
            {
                throw cancelEx;
            }
            catch (IOException ioEx)
            {
                ioEx.printStackTrace();
            }
            catch (SecurityException secEx)
            {
                secEx.printStackTrace();
            }
            return false;
        }

        /**
         * The batch event is posted in every case, even after cancellation. A cancelled task
         * returns LoggedOut without posting OnCreateDocuments; otherwise the successful copies are
         * posted even when some failed, and the task reports Success only if none failed.
         */
        @Override
        public TaskResult onComplete()
        {
            _eventBus.unregister(this);
            _eventBus.post(new ImportBatchCompleteEvent(
                    _batchId, getFiles(_succeededDocuments), getFiles(_failedDocuments)));

            if (_cancelManager.isCancelled())
                return TaskResult.LoggedOut;

            // Once complete, send off the list of documents that were successfully copied.
            _eventBus.post(new OnCreateDocuments(_succeededDocuments));

            return _failedDocuments.isEmpty() ? TaskResult.Success : TaskResult.PermanentFail;
        }

        private static ArrayList<SourceFile> getFiles(Collection<DocumentInfo> documentInfos)
        {
            ArrayList<SourceFile> files = new ArrayList<SourceFile>(documentInfos.size());

            for (DocumentInfo documentInfo : documentInfos)
                files.add(documentInfo.sourceFile);

            return files;
        }

        /**
         * Cancels the current fetch; execute then stops the batch and onComplete returns
         * LoggedOut.
         */
        @Subscribe
        public void onLogout(RequestLogout event)
        {
            _cancelManager.cancel();
        }

        /**
         * from reads the fields by the names Gson wrote them under in toStream, so renaming
         * _batchId or _documentList breaks reading of tasks already in the file. Gson skips
         * transient fields, which is why the injected services and result lists are never stored.
         */
        public static final FileObjectQueue.Converter<ImportTask> converter =
                new FileObjectQueue.Converter<ImportTask>()
                {
                    private final Gson _gson = new Gson();
                    private final JsonParser _jsonParser = new JsonParser();

                    @Override
                    public CopyTask from(byte[] bytes) throws IOException
                    {
                        InputStream in = new ByteArrayInputStream(bytes);
                        Reader inReader = new InputStreamReader(in);
                        JsonElement rootElement = _jsonParser.parse(inReader);
                        JsonObject rootObject = rootElement.getAsJsonObject();
                        long batchId = rootObject.get("_batchId").getAsLong();
                        JsonElement arrayElement = rootObject.get("_documentList");
                        JsonArray documentArray = arrayElement.getAsJsonArray();
                        ArrayList<DocumentInfo> documentList = new ArrayList<DocumentInfo>(documentArray.size());

                        for (JsonElement documentElement : documentArray)
                        {
                            JsonObject documentObject = documentElement.getAsJsonObject();
                            DocumentInfo documentInfo = DocumentInfo.fromJson(documentObject);
                            documentList.add(documentInfo);
                        }
                        return new CopyTask(batchId, documentList);
                    }

                    @Override
                    public void toStream(ImportTask importTask, OutputStream out) throws IOException
                    {
                        Writer stringWriter = new OutputStreamWriter(out);
                        _gson.toJson(importTask, stringWriter);
                        // Closing the writer flushes its buffered characters to the stream;
                        // without it the stored entry could be incomplete.
                        stringWriter.close();
                    }
                };
    }


    /**
     * Uploads one copied document. Only the four strings are stored in the queue file; the
     * injected services and the per-run status, size and logout flag are transient and start empty
     * each time the task is read back.
     */
    public static class UploadTask extends ImportTask
            implements DocumentUpdater.ProgressCallback
    {
        private final static String TAG = UploadTask.class.getName();
        private final String _documentGuid;
        private final String _name;
        private final String _mimeType;
        private final String _parentGuid;

        /**
         * Maps each upload outcome to the TaskResult that onComplete returns; NoQuota and
         * NetworkError count as temporary failures, ServerError and CreateFailedNoQuota as
         * permanent ones.
         */
        private static final HashMap<UploadStatus, TaskResult> _mapUploadStatusToTaskResult = new HashMap<UploadStatus, TaskResult>();

        @Inject protected transient QuotaManager _quotaManager;
        @Inject protected transient CloudPublishingService _cps;
        @Inject protected transient ImportController _importController;
        @Inject protected transient ThreadAwareBus _eventBus;
        @Inject protected transient CancelManager _cancelManager;

        private transient UploadStatus _status;
        private transient long _fileSizeInBytes;
        private transient boolean _loggedOut;

        static
        {
            _mapUploadStatusToTaskResult.put(UploadStatus.Success, TaskResult.Success);
            _mapUploadStatusToTaskResult.put(UploadStatus.NoQuota, TaskResult.TemporaryFail);
            _mapUploadStatusToTaskResult.put(UploadStatus.NetworkError, TaskResult.TemporaryFail);
            _mapUploadStatusToTaskResult.put(UploadStatus.CreateFailedNoQuota,
                    TaskResult.PermanentFail);
            _mapUploadStatusToTaskResult.put(UploadStatus.ServerError, TaskResult.PermanentFail);
            _mapUploadStatusToTaskResult.put(UploadStatus.Cancelled, TaskResult.Cancelled);
        }

        /**
         * @param documentGuid documentGuid for the document to upload.  This guid is also used
         *                     for the local file name.
         * @param documentName name of the document
         * @param mimeType mime type of the document
         */
        public UploadTask(String documentGuid, String documentName, String mimeType, String parentGuid)
        {
            _documentGuid = documentGuid;
            _name = documentName;
            _mimeType = mimeType;
            _parentGuid = parentGuid;
        }

        private String getDocumentDescription()
        {
            return "document[" + _documentGuid + "][parent " + _parentGuid + "]";
        }

        /**
         * A missing local copy, for instance one deleted after a remote delete, marks the task
         * Cancelled so execute skips the upload.
         */
        @Override
        public void preExecute()
        {
            _eventBus.register(this);

            if (!_importController.getLocalFile(_documentGuid).exists())
                _status = UploadStatus.Cancelled;
        }

        /**
         * The stored state is cleared before the attempt, and handleUploadStatus then posts the
         * outcome, deletes the local copy when the status should not be retried and stores the new
         * state. The size is read even for a cancelled task; File.length gives 0 for a missing
         * file.
         */
        @Override
        public void execute(Void input)
        {
            File file = _importController.getLocalFile(_documentGuid);
            _fileSizeInBytes = file.length();

            if (_status != UploadStatus.Cancelled)
            {
                AppLog.i(TAG, "Uploading " + getDocumentDescription());

                _eventBus.post(new UploadStartedEvent(_documentGuid, _name));
                _importController.clearLocalDocumentState(_documentGuid);

                long startNanos = System.nanoTime();
                _status = uploadFile(file);
                long duration = TimeUnit.MILLISECONDS
                        .convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
                _importController.handleUploadStatus(_status, _documentGuid, _name, _fileSizeInBytes, duration);
            }
        }

        /**
         * Does all the work.
         */
        private UploadStatus uploadFile(File file)
        {
            try
            {
                if (!isQuotaAvailable())
                    return UploadStatus.NoQuota;

                DocumentUpdater documentUpdater = new DocumentUpdater(
                        _importController._appContext, file, _documentGuid, _name, _mimeType,
                        this);
                _cancelManager.setCurrentOperation(documentUpdater);

                UploadResponse response = documentUpdater.upload();

                return getUploadStatus(response);
            }
            catch (CancelledException cancelEx)
            {
                return UploadStatus.Cancelled;
            }
            catch (IOException ex)
            {
                return UploadStatus.NetworkError;
            }
        }

        /**
         * @return true iff there is quota available.  Will throw on network error.
         */
        private boolean isQuotaAvailable()
                throws IOException
        {
            try
            {
                QuotaResponse quotaResponse = _quotaManager.getQuota();
                return (quotaResponse.isSuccessful() &&
                        quotaResponse.getQuota().isQuotaAvailable());
            }
            catch (RetrofitError e)
            {
                if (e.isNetworkError())
                    throw new IOException(e);
            }
            return false;
        }

        /**
         * A failed response that reports exceeded quota becomes NoQuota; every other failure
         * becomes ServerError.
         */
        private UploadStatus getUploadStatus(UploadResponse uploadResponse)
        {
            if (uploadResponse.isSuccessful())
                return UploadStatus.Success;
            else if (uploadResponse.isQuotaExceeded())
                return UploadStatus.NoQuota;
            else
                return UploadStatus.ServerError;
        }

        /**
         * Reports a fraction from 0 to 1 based on the size read in execute; 3 MB sent of a 12 MB
         * file gives 0.25.
         */
        @Override
        public void onProgress(int bytesTransferred, int totalBytesTransferred)
        {
            float percentComplete = (float) totalBytesTransferred / (float) _fileSizeInBytes;
            _eventBus.post(new UploadProgressEvent(_documentGuid, _name, percentComplete));
        }

        /**
         * Cancellation is checked first: a logout gives LoggedOut, while any other cancel, such as
         * one from a remote delete, gives Cancelled. Otherwise the status maps through the table,
         * so NetworkError, for example, gives TemporaryFail.
         */
        @Override
        public TaskResult onComplete()
        {
            AppLog.i(TAG, "\"Upload\" complete for " + getDocumentDescription());

            _eventBus.unregister(this);

            if (_cancelManager.isCancelled())
                return _loggedOut ? TaskResult.LoggedOut : TaskResult.Cancelled;

            TaskResult result = _mapUploadStatusToTaskResult.get(_status);
            return result;
        }

        /**
         * If the document has been deleted remotely, cancel the upload (if it's in progress now).
         */
        @Subscribe
        public void onDeleteComplete(OnDeleteComplete event)
        {
            // Only a delete that names this task's GUID cancels it; the loop stops at the first
            // match.
            for (String documentGuid : event.getDeletedDocumentGuids())
                if (documentGuid.equals(_documentGuid))
                {
                    _cancelManager.cancel();
                    break;
                }
        }

        @Subscribe
        public void onLogout(RequestLogout event)
        {
            // Set before cancelling so onComplete can tell a logout from a remote delete.
            _loggedOut = true;
            _cancelManager.cancel();
        }

        /**
         * Entries in the upload queue are read back as UploadTask by this converter.
         */
        public static final FileObjectQueue.Converter<ImportTask> converter =
                new GsonConverter<ImportTask>(UploadTask.class);
    }
}
