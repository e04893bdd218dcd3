package com.renrilor.binder.android.controller;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.controller.push.CreateCollectionPushTask;
import com.renrilor.binder.android.controller.push.CreateDocumentPushTask;
import com.renrilor.binder.android.controller.push.DeletePushTask;
import com.renrilor.binder.android.controller.push.MovePushTask;
import com.renrilor.binder.android.controller.push.PushTask;
import com.renrilor.binder.android.controller.push.UpdateCollectionPushTask;
import com.renrilor.binder.android.controller.push.UpdatePageStatePushTask;
import com.renrilor.binder.android.data.ClearData;
import com.renrilor.binder.android.data.ContentDeleter;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnCreateDocuments;
import com.renrilor.binder.android.event.OnDelete;
import com.renrilor.binder.android.event.OnDeleteComplete;
import com.renrilor.binder.android.event.OnLogin;
import com.renrilor.binder.android.event.OnMove;
import com.renrilor.binder.android.event.OnNewContentReady;
import com.renrilor.binder.android.event.OnPageLastReadChanged;
import com.renrilor.binder.android.event.OnSaveCollection;
import com.renrilor.binder.android.event.OnSyncComplete;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.event.OnSyncStart;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.importing.DocumentInfo;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.data.Collection;
import com.renrilor.binder.android.rest.data.Content;
import com.renrilor.binder.android.rest.data.Document;
import com.renrilor.binder.android.rest.data.Drm;
import com.renrilor.binder.android.rest.data.Tag;
import com.renrilor.binder.android.rest.request.CreateCollectionBody;
import com.renrilor.binder.android.rest.request.DeleteBody;
import com.renrilor.binder.android.rest.request.MoveBody;
import com.renrilor.binder.android.rest.request.UpdateCollectionBody;
import com.renrilor.binder.android.rest.request.UpdatePageStateBody;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.ContentResponse;
import com.renrilor.binder.android.state.SyncState;
import com.renrilor.binder.android.util.NetworkConnectionReceiver;
import com.renrilor.binder.android.util.StringUtils;
import com.renrilor.binder.android.util.TaskResult;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.binder.android.widget.ContentListFields;
import com.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.TaskInjector;
import com.squareup.tape.TaskQueue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;

/**
 * Owns the persistent push queue and sync flags. The nested SyncService reads its fields directly
 * and drives the loop.
 */
@SuppressWarnings("JavaDoc")
@Singleton
public class SyncController {

    /**
     * Log tag.
     */
    private static final String TAG = "com.renrilor.binder.android.controller.SyncController";

    /**
     * ThreadAwareBus.
     */
    private ThreadAwareBus mBus;

    /**
     * Cloud Publishing Service.
     */
    private CloudPublishingService mCPS;

    /**
     * File directory for storing documents.
     */
    private File mDocDirectory;

    /**
     * Guids of documents deleted on the server, collected while parsing a fetch response.
     */
    private Set<String> mDeleted;

    /**
     * Push task queue.
     */
    private TaskQueue<PushTask> mPushQueue;

    /**
     * Global syncing state for client code.
     */
    private boolean mSyncing = false;

    /**
     * Persistent sync state shared with the {@link SyncService}.
     */
    private SyncState mSyncState;

    /**
     * Application context.
     */
    private Context mContext;

    private final OfflineModeManager offlineManager;
    private final ImportController importController;

    /**
     * Simple constructor with injected fields.
     * @param bus ThreadAwareBus
     * @param context the application context
     */
    @Inject
    public SyncController(ThreadAwareBus bus,
            @ForApplication Context context, CloudPublishingService cps,
            @ForConfig("DocumentDirectory") File docDirectory, SyncState syncState, OfflineModeManager offlineManager,
            ImportController importController) {
        mBus = bus;
        mContext = context;
        mDocDirectory = docDirectory;
        mCPS = cps;
        mSyncState = syncState;
        this.offlineManager = offlineManager;
        this.importController = importController;

        // set up push queue
        try {
            // The queue file lives in the app-private "sync" directory, so queued pushes survive
            // process death.
            File qFile = new File(context.getDir("sync", Context.MODE_PRIVATE), "push_queue");
            FileObjectQueue<PushTask> fileQueue = new FileObjectQueue<>(qFile, new PushTask.Converter());
            // Tasks handed out by the queue pass through PushTaskInjector, so tasks restored from
            // the file get their dependencies.
            mPushQueue = new TaskQueue<>(fileQueue, new PushTaskInjector(context));
        } catch (IOException e) {
            // Without a queue file the controller cannot work, so construction fails outright.
            throw new RuntimeException("Failed to create " + TAG);
        }

        // start sync service and register bus
        startSyncService();
        // Registering last means no handler runs before the queue and state fields are set.
        mBus.register(this);
        Log.d(TAG, "initialized and registered with the bus");
    }

    /**
     * Returns whether or not a sync is currently in progress.
     *
     * @return true if syncing is in progress, false otherwise
     */
    public boolean isSyncing() {
        return mSyncing;
    }

    /**
     * Returns whether or not a successful sync has ever happened.
     *
     * @return true if ever synced, false otherwise
     */
    public boolean hasEverSynced() {
        // A timestamp of 0 means no successful fetch has been recorded.
        return mSyncState.getTimestamp() > 0;
    }

    /**
     * Starts this controller's paired sync service if unstarted.
     */
    private void startSyncService() {
        // sync service will execute next if already running
        requestFetch(false);
    }

    /**
     * Requests a server fetch may be executed in the background if network conditions permit.
     *
     * @param force whether or not to force a full sync (ignore timestamp)
     */
    private synchronized void requestFetch(boolean force) {
        // Offline, no fetch is recorded and the service is not started.
        if (offlineManager.isOffline()) {
            return;
        }
        // The request is stored before the service starts, so a loop already running still sees it
        // in SyncState.
        mSyncState.requestFetch(force);
        mContext.startService(new Intent(mContext, SyncService.class));
    }

    /**
     * Queues a task to be executed in the background if network conditions permit.
     *
     * @param task the task to queue
     */
    private void addToQueue(PushTask task) {
        // In offline mode the task is dropped, not deferred. The optimistic local change stays but
        // is never pushed.
        if (!offlineManager.isOffline()) {
            mPushQueue.add(task);
        }
    }

    /**
     * Requests a server fetch may be executed in the background if network conditions permit.
     *
     * @param event event to handle
     */
    @Subscribe
    public void notify(OnSyncRequested event) {
        AppLog.i(TAG, "OnSyncRequested(force = " + event.force + ")");
        requestFetch(event.force);
    }

    /**
     * Requests a server fetch may be executed in the background if in simple connected state.
     *
     * @param event event to handle
     */
    @Subscribe
    public void notify(NetworkConnectionReceiver.NetworkConnectionChangeEvent event) {
        // Only a change to connected starts the service; disconnect events are ignored.
        if (event.connected) {
            startSyncService();
        }
    }

    /**
     * Requests a server fetch may be executed in the background if network conditions permit.
     *
     * @param event the login event
     */
    @Subscribe
    public void notify(OnLogin event) {
        startSyncService();
    }

    /**
     * Clears the push queue when the user logs out.  Also sets data to be
     * cleared, so the next sync will clear all data and perform a full sync.
     *
     * @param event event to handle
     */
    @Subscribe
    public void onLogout(RequestLogout event) {
        AppLog.i(TAG, "onLogout()");
        // Pending pushes of the logged-out user are discarded, not sent.
        while (mPushQueue.peek() != null) {
            mPushQueue.remove();
        }

        // Clearing has priority in executeNext, so the next loop wipes files and tables before any
        // push or fetch.
        mSyncState.setClearData(true);
        startSyncService();
    }

    /**
     * Saves the last document page read event.
     *
     * @param event event to handle
     */
    @Subscribe
    public synchronized void notify(OnPageLastReadChanged event) {
        // perform optimistic update
        ContentValues values = new ContentValues();
        // Local row first, so readers see the new page at once; the server copy follows through
        // the queue.
        values.put("page_index", event.getPage());
        values.put("page_timestamp", event.getTime());
        // Matches one document by guid; if the guid is unknown locally, no row changes.
        mContext.getContentResolver().update(Provider.URI_DOCUMENTS, values, "guid= ?", new String[]{ event.getGuid() });

        // queue push
        addToQueue(new UpdatePageStatePushTask(event.getGuid(),
                new UpdatePageStateBody(event.getGuid(), event.getPage(), event.getTime())));
        startSyncService();
    }

    /**
     * Saves the collection to the server.
     *
     * @param event collection save event
     */
    @Subscribe
    public synchronized void notify(OnSaveCollection event) {
        // perform optimistic update
        ContentValues values = event.collection.toContentValues();
        ContentResolver contentResolver = mContext.getContentResolver();
        if (event.isEdit) {
            contentResolver.update(Provider.URI_COLLECTION, values, "guid = ?", new String[] { event.collection.getGuid() });

            // queue push to update or create it
            addToQueue(new UpdateCollectionPushTask(event.collection.getGuid(), new UpdateCollectionBody(event.collection)));
        } else {
            contentResolver.insert(Provider.URI_COLLECTION, values);

            // queue push to update or create it
            addToQueue(new CreateCollectionPushTask(new CreateCollectionBody(event.collection)));
        }

        // start service
        startSyncService();
    }

    /**
     * Offline copies are named guid.extension in the document directory. importOffline writes by
     * this rule and OnDelete removes by it.
     */
    private File getOfflineFile(String guid, String mime) {
        // For a MIME type the map does not know, the extension is null and the name ends in
        // ".null". Both writer and deleter use the same rule.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        String name = guid + "." + ext;
        return new File(mDocDirectory, name);
    }

    /**
     * Move event handler.
     *
     * @param event move event
     */
    @Subscribe
    public synchronized void notify(OnMove event) {
        // update parent
        ContentValues values = new ContentValues();
        values.put("parent_guid", event.parent);
        // The guid list is put into the selection text by StringUtils.commaSeparatedValues rather
        // than bound as arguments.
        mContext.getContentResolver().update(Provider.URI_CONTENT,
                values,
                "guid IN (" + StringUtils.commaSeparatedValues(Arrays.asList(event.items)) + ")", null);

        // queue push to update or create it
        addToQueue(new MovePushTask(new MoveBody(event.items, event.parent)));
        startSyncService();
    }

    /**
     * Delete event handler.
     *
     * @param event delete event
     */
    @Subscribe
    public synchronized void notify(OnDelete event) {
        // Document files are removed here only in offline mode. Online, parseResponse removes them
        // for guids the server reports deleted.
        if (offlineManager.isOffline()) {
            // Query before ContentDeleter runs, while the type and mime rows still exist to name
            // the files.
            Cursor c = mContext.getContentResolver().query(
                    Provider.URI_CONTENT,
                    new ContentListFields().getProjection(),
                    "__comRenriLorBinderAndroidDataContractContent__Guid__ IN (" + StringUtils.commaSeparatedValues(Arrays.asList(event.guids)) + ")",
                    null,
                    null
            );

            if (c != null) {
                try {
                    int typeCol = c.getColumnIndex("type");
                    int guidCol = c.getColumnIndex("guid");
                    int mimeCol = c.getColumnIndex("mime");

                    // delete the local files of offline documents
                    if (c.moveToFirst()) {
                        do {
                            // Only document rows have offline files; collections are skipped.
                            if (c.getString(typeCol).equalsIgnoreCase(Contract.Content.Type.Document.apiName)) {
                                getOfflineFile(c.getString(guidCol), c.getString(mimeCol)).delete();
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
        }

        ContentDeleter deleter = new ContentDeleter(mContext, event.guids, event.collections, event.documents);

        // Local rows are deleted first. The completion event is posted last, after the push is
        // queued and the service started.
        OnDeleteComplete deleteComplete = deleter.execute();

        // queue push to delete it on the server
        addToQueue(new DeletePushTask(new DeleteBody(event.guids)));

        // start service
        startSyncService();

        mBus.post(deleteComplete);
    }

    /**
     * The row is inserted only if the copy succeeded. Nothing is queued for the server.
     */
    private void importOffline(List<DocumentInfo> documentInfoList) {
        for (DocumentInfo documentInfo : documentInfoList) {
            Document d = Document.newDocument(documentInfo);
            ContentValues values = d.toContentValues();

            File source = importController.getLocalFile(documentInfo.documentGuid);
            File destination = getOfflineFile(documentInfo.documentGuid, d.getMime());

            try (
                    Source src = Okio.source(source);
                    BufferedSource bufSrc = Okio.buffer(src);
                    Sink dest = Okio.sink(destination)
            ) {
                bufSrc.readAll(dest);

                // This row is stored with transcode_state 0 instead of the value from
                // toContentValues.
                values.put("transcode_state", 0);
                mContext.getContentResolver().insert(Provider.URI_DOCUMENTS, values);
            } catch (Exception e) {
                Log.e(TAG, "Error copying file locally", e);
            }

            // Runs after both a successful and a failed copy.
            source.delete();
        }
    }

    private void importOnline(List<DocumentInfo> documentInfoList) {
        // Two inserts per document: the document row and a local state row in Waiting state.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(documentInfoList.size());
        for (DocumentInfo documentInfo : documentInfoList) {
            Document d = Document.newDocument(documentInfo);
            ContentValues values = d.toContentValues();

            operations.add(ContentProviderOperation.newInsert(Provider.URI_DOCUMENTS)
                            .withValues(values)
                            .build()
            );

            ContentValues lds = new ContentValues();
            lds.put("content_guid", documentInfo.documentGuid);
            lds.put("local_document_state", Contract.Content.LocalDocumentState.Waiting.name());

            operations.add(ContentProviderOperation.newInsert(Provider.URI_LOCAL_DOCUMENT_STATES)
                            .withValues(lds)
                            .build()
            );
        }

        // If applyBatch throws, no push is queued and the service is not started.
        try {
            // Wait for both to complete before queueing the network pushes
            mContext.getContentResolver().applyBatch("com.d2l.binder.android.data.provider", operations);

            for (DocumentInfo documentInfo : documentInfoList) {
                // One create push per document, in input order, with no tags.
                addToQueue(new CreateDocumentPushTask(
                        documentInfo.documentGuid,
                        documentInfo.sourceFile.getName(),
                        documentInfo.sourceFile.getMimeType(),
                        documentInfo.sourceFile.getSizeInBytes(),
                        documentInfo.parentGuid,
                        new String[0]
                ));
            }

            startSyncService();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads documents to the server.
     *
     * @param event document create event.
     */
    @Subscribe
    public synchronized void notify(OnCreateDocuments event) {
        // The offline check is made once for the whole list.
        if (offlineManager.isOffline()) {
            importOffline(event.getDocuments());
        } else {
            importOnline(event.getDocuments());
        }
    }


    /**
     * Parses the fetch response.
     *
     * @param response response to parse.
     * @param full     true if performing a full sync (table delete first), false otherwise
     */
    private void parseResponse(ContentResponse response, boolean full) {
        List<Content> contentList = response.getContentList();
        // A full fetch clears local tables even when the list is empty. An incremental fetch with
        // no content changes nothing and sends no notifications.
        if (full || contentList != null && !contentList.isEmpty()) {

            // initialize list of content guids that have been deleted from the server
            mDeleted = new LinkedHashSet<>();

            // initialize operations list with data refresh if necessary
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            if (full) {
                // Clear operations go first in the batch, so the inserts that follow rebuild the
                // tables from scratch.
                ops.addAll(ClearData.getContentProviderOperations());
            }

            // process response and apply operations batch
            HashMap<String, String> readyDocumentNames = new HashMap<>();
            // readyDocumentNames is filled as a side effect: document guid to name for documents
            // in Success transcode state.
            ops.addAll(getContentProviderOperations(contentList, readyDocumentNames));

            // The ready-state lookup must run before applyBatch. Afterwards the local rows would
            // already show Success and every ready document would be dropped.
            try {
                // process data for efficiency
                removeAlreadyReadyDocumentGuids(readyDocumentNames);

                // apply the batch
                ContentResolver cr = mContext.getContentResolver();
                cr.applyBatch("com.d2l.binder.android.data.provider", ops);

                // Notifies all the content type observers in case a single "delete all" statement
                // didn't trigger this upon applying the batch
                cr.notifyChange(Provider.URI_CONTENT, null);
                cr.notifyChange(Provider.URI_COLLECTION, null);
                cr.notifyChange(Provider.URI_DOCUMENTS, null);

                // documents on server; notify listeners
                if (hasEverSynced()) {

                    // During the first sync the stored timestamp is still 0, because
                    // onFetchSuccess runs after parseResponse. So an initial load posts no ready
                    // events.
                    for (Map.Entry<String, String> entry : readyDocumentNames.entrySet()) {
                        OnNewContentReady event = new OnNewContentReady(entry.getKey(), entry.getValue());
                        mBus.post(event);
                    }
                }

                // remove deleted files from document directory
                for (String deleted : mDeleted) {
                    // Files are matched by guid plus a fixed ".pdf" suffix.
                    File file = new File(mDocDirectory, deleted + ".pdf");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (RemoteException re) {

                Log.e(TAG, "Error applying batch operation.", re);

            } catch (OperationApplicationException oae) {

                Log.e(TAG, "Error applying batch operation.", oae);

            }
        }
    }

    /**
     * Removes any ready document guids from the ready documents list.  If a document is ready
     * before parsing is complete, then the old version must have been ready, so we do not
     * need to notify the UI to refresh and tell the document is ready.
     *
     * @param readyDocumentNames a list of document guids known to be ready on the server.
     */
    private void removeAlreadyReadyDocumentGuids(HashMap<String, String> readyDocumentNames) {
        ContentResolver cr = mContext.getContentResolver();

        Cursor readyDocumentCursor = cr.query(
                Provider.URI_DOCUMENTS,
                new String[]{
                        "guid",
                        "transcode_state",
                        "name"
                },
                "transcode_state = \"" + Contract.Content.TranscodeState.Success.apiValue + "\" AND "
                        + "guid IN (" + StringUtils.commaSeparatedValues(readyDocumentNames.keySet()) + ")",
                null, null
        );

        if (readyDocumentCursor != null) {
            try {
                int guidCol = readyDocumentCursor.getColumnIndex("guid");
                // An empty cursor leaves the map unchanged. Guids still pending locally stay and
                // produce ready events.
                for (readyDocumentCursor.moveToFirst(); !readyDocumentCursor.isAfterLast(); readyDocumentCursor.moveToNext()) {
                    readyDocumentNames.remove(readyDocumentCursor.getString(guidCol));
                }
            } finally {
                readyDocumentCursor.close();
            }
        }
    }

    /**
     * Processes the specified list and returns an array of {@link ContentProviderOperation}s
     * allowing the client to insert them into the content provider.
     *
     * @param list       content list to process
     * @param docMapping empty map to become ready document mapping (guid -> file name)
     *
     * @return list of content provider operations (never null)
     */
    private ArrayList<ContentProviderOperation> getContentProviderOperations(
            List<Content> list, Map<String, String> docMapping) {
        // parse response into operations
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                Content content = list.get(i);
                String type = content.getType();
                // A missing or empty type, or "content" in any case, is a document; every other
                // type is a collection.
                if (TextUtils.isEmpty(type) || type.equalsIgnoreCase("content")) {

                    Document document = Document.fromContent(content);
                    if (document.isDeleted()) {
                        // remove existing document
                        ContentProviderOperation op = ContentProviderOperation
                                .newDelete(Provider.URI_DOCUMENTS)
                                .withSelection("guid = ?",
                                        new String[]{document.getGuid()})
                                .build();
                        operations.add(op);

                        // keep track of guid
                        mDeleted.add(document.getGuid());
                    } else {
                        // keep track of ready documents
                        if (document.getTranscodeState() == Contract.Content.TranscodeState.Success.apiValue) {
                            // On a duplicate guid, the later entry's name replaces the earlier
                            // one.
                            docMapping.put(document.getGuid(), document.getName());
                        }

                        // apply insert operations for document data
                        ContentValues docValues = document.toContentValues();
                        // For each live document the order is the document row, then its DRM row,
                        // then one row per tag.
                        operations.add(ContentProviderOperation.newInsert(Provider.URI_DOCUMENTS).withValues(docValues).build());
                        ContentValues drmValues = Drm.toContentValues(document.getDrm());
                        operations.add(ContentProviderOperation.newInsert(Provider.URI_DRM).withValues(drmValues).build());
                        operations.addAll(loadTags(document));
                    }
                } else {
                    Collection collection = Collection.fromContent(content);
                    if (collection.isDeleted()) {
                        // remove existing collection
                        ContentProviderOperation op = ContentProviderOperation
                                .newDelete(Provider.URI_COLLECTION)
                                .withSelection("guid = ?",
                                        new String[]{collection.getGuid()})
                                .build();
                        operations.add(op);
                    } else {
                        ContentValues cv = collection.toContentValues();
                        operations.add(ContentProviderOperation.newInsert(Provider.URI_COLLECTION).withValues(cv).build());
                    }
                }
            }
            return operations;
        } else {
            // response contained no content
            return new ArrayList<>(0);
        }
    }

    /**
     * Creates a list of tags for the specified document.
     *
     * @param document document
     *
     * @return list of {@link ContentProviderOperation}
     */
    private List<ContentProviderOperation> loadTags(Document document) {
        // Expects a non-null tag list; an empty one yields no operations.
        List<Tag> tags = document.getTagList();
        int size = tags.size();
        if (size > 0) {
            List<ContentProviderOperation> ops = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                Tag t = tags.get(i);
                ContentValues values = Tag.toContentValues(t);
                ops.add(ContentProviderOperation.newInsert(Provider.URI_TAG).withValues(values).build());
            }
            return ops;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * A service tasked with actually performing sync operations, pulled from a {@link SyncController}.
     */
    @SuppressWarnings("JavaDoc")
    public static class SyncService extends Service {
        private static final String TAG = SyncController.TAG + "$" + SyncService.class.getSimpleName();

        @Inject
        protected SyncController mSyncController;

        /**
         * Worker threads post results here, so mSyncing, queue removal and executeNext are only
         * touched from the main thread.
         */
        private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

        private boolean mLoggedOutDuringPush;

        @Override
        public void onCreate() {
            super.onCreate();

            AppLog.i(TAG, "onCreate()");

            // The system constructs services, so injection happens here. mSyncController is null
            // before this line.
            BinderApplication.get(this).getObjectGraph().inject(this);
            // Registration lets the service receive RequestLogout while a push is running; it
            // pairs with unregister in onDestroy.
            mSyncController.mBus.register(this);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            AppLog.i(TAG, "onStartCommand");

            // mSyncing is the only guard against two loops. A start while a loop runs does
            // nothing, and the running loop picks up new work from SyncState and the queue.
            if (!mSyncController.mSyncing) {

                // set global syncing to true
                mSyncController.mSyncing = true;

                // post the event showing the sync is beginning
                OnSyncStart event = new OnSyncStart();
                mSyncController.mBus.post(event);

                // execute the next sync
                executeNext();
            }
            // we're already running; never mind
            else {
                AppLog.i(TAG, "already running; never mind");
            }

            // START_STICKY lets the system restart a killed service, and the loop resumes from the
            // persisted queue and sync state.
            return START_STICKY;
        }

        @Override
        @Nullable
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Executes the next step of the sync process; possible steps are:
         * <ul>
         * <li>clear data,</li>
         * <li>perform a pending Push task,</li>
         * <li>fetch data,</li>
         * <li>or stop the sync process.</li>
         * </ul>
         */
        private void executeNext() {
            AppLog.i(TAG, "executeNext()");

            // based on sync state, execute steps as requested
            if (mSyncController.mSyncState.getClearData()) {
                // Clearing data takes priority over pushes and fetches.
                AppLog.i(TAG, "Clear data...");
                // Each step runs on its own thread and posts back to MAIN_THREAD, which calls
                // executeNext again. The loop ends only through stop().
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        clearData();
                    }
                }).start();
            } else {
                // handle head of push queue
                final PushTask task = mSyncController.mPushQueue.peek();
                // peek leaves the task at the head. completeTask removes it only when the result
                // says dequeue, so a push interrupted by process death is replayed.
                if (task != null) {
                    AppLog.i(TAG, "Executing next task...");
                    // Reset before each push, so only a logout during this push changes its
                    // result.
                    mLoggedOutDuringPush = false;
                    // handle each call in new thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            taskThread(task);
                        }
                    }).start();
                }
                // no pending push; fetch if required, otherwise stop loop
                else {
                    final SyncState.FetchState state = mSyncController.mSyncState.getFetchState();
                    if (state.isFetchRequired()) {
                        AppLog.i(TAG, "No more tasks; fetching...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                fetchThread(state);
                            }
                        }).start();
                    } else {
                        stop();
                    }
                }
            }
        }

        private void taskThread(PushTask task) {

            final TaskResult result = performTask(task);

            // complete the task for processing results and executing again if necessary
            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    completeTask(result);
                }
            });
        }

        private TaskResult performTask(PushTask task) {
            AppLog.i(TAG, "Executing task...");
            // The result is read right after execute returns on this worker thread; the callback
            // argument is unused.
            task.execute(null);
            TaskResult result = task.getResult();
            if (result == TaskResult.PermanentFail) {
                AppLog.e(TAG, "Failed to execute executePush task: " + result.name());
                // A permanent failure forces a full fetch, so the server state replaces the
                // optimistic local change.
                mSyncController.mSyncState.requestFetch(true);
            }
            AppLog.i(TAG, "Done Executing task");
            return result;
        }

        private void completeTask(TaskResult result) {
            // flip back to logged out on logout
            if (mLoggedOutDuringPush) {
                // A logout while the push was running overrides its result, so the dequeue and
                // proceed flags of LoggedOut apply.
                result = TaskResult.LoggedOut;
            }

            // dequeue if indicated
            if (result.dequeue) {
                AppLog.i(TAG, "Dequeue task");
                mSyncController.mPushQueue.remove();
            }

            // proceed if indicated, otherwise pause the queue
            if (result.proceed) {
                AppLog.i(TAG, "Proceed");
                executeNext();
            } else {
                AppLog.i(TAG, "Pause the queue");
                // A result that does not proceed pauses the whole loop. Remaining tasks wait until
                // the service is started again, for example on reconnect or a new request.
                stop();
            }
        }

        private void fetchThread(SyncState.FetchState state) {
            final FetchResult result = fetch(state);
            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    onFetchComplete(result);
                }
            });
        }

        /**
         * Fetches data from the server.
         *
         * @param state persistent state for fetch logic
         * @return result of fetch attempt
         */
        private FetchResult fetch(SyncState.FetchState state) {
            // determine timestamp and execute fetch call
            long timestamp;
            if (state.isForceRequired()) {
                // A forced fetch sends timestamp 0, which also makes it full, so parseResponse
                // clears the tables before inserting.
                timestamp = 0;
            } else {
                timestamp = mSyncController.mSyncState.getTimestamp();
            }
            // A never-synced state, stored timestamp 0, is likewise a full fetch.
            boolean full = (timestamp == 0);
            AppLog.i(TAG, "Fetching (timestamp = " + timestamp + ")...");
            try {
                ContentResponse response = mSyncController.mCPS.getContent(timestamp);

                // sync full data if required
                if (response.getCode() == ContentResponse.Code.FULL_SYNC_REQUIRED) {
                    // This only records a forced request, and the response itself is not parsed.
                    // onFetchComplete re-reads the fetch state, sees the force and retries with
                    // timestamp 0, unless this attempt was already full.
                    mSyncController.requestFetch(true);
                }

                // process success response
                if (response.getCode() == ContentResponse.Code.SUCCESS) {

                    // Lock on the controller. The handlers that change local rows and queue pushes
                    // are synchronized on the same object, so no push can be queued between the
                    // empty-queue check and applying the response.
                    synchronized (mSyncController) {

                        // A non-empty queue means local changes the server has not seen yet, and
                        // parsing now would overwrite them. The response is dropped and the
                        // timestamp is not advanced, so the fetch stays required and runs again
                        // after the pushes.
                        if (mSyncController.mPushQueue.peek() == null) {
                            AppLog.i(TAG, "Parsing fetch response...");
                            mSyncController.parseResponse(response, full);
                            mSyncController.mSyncState.onFetchSuccess(state, response.getTimestamp());
                        } else {
                            AppLog.i(TAG, "Push queue is non-empty on fetch call complete, discarding response...");
                        }
                    }

                    // Success is reported even when the response was discarded, so onFetchComplete
                    // keeps the loop going.
                    return new FetchResult(full, true);

                }
            } catch (RetrofitError error) {
                AppLog.e(TAG, "Fetch failed: " + error.getLocalizedMessage());
            } catch (BaseResponse.UnexpectedCodeException e) {
                e.printStackTrace();
            }

            // Any code other than SUCCESS, including FULL_SYNC_REQUIRED, ends here as a failed
            // fetch.
            return new FetchResult(full, false);
        }

        /**
         * Callback fired on a fetch complete, regardless of success or failure.
         *
         * @param result result of fetch call
         */
        private void onFetchComplete(FetchResult result) {
            // determine if execution can/should continue or exit
            final PushTask task = mSyncController.mPushQueue.peek();
            final SyncState.FetchState state = mSyncController.mSyncState.getFetchState();
            // Continue when data must be cleared, a push is pending, a fetch is still required
            // after a successful attempt, or a forced fetch is pending and the last attempt was
            // not a failed full load. A failed incremental fetch with no force pending stops the
            // loop.
            if (mSyncController.mSyncState.getClearData() ||
                    task != null ||
                    state.isFetchRequired() && result.success ||
                    state.isForceRequired() && !result.isFullLoadFailed()) {
                // more to do; keep going!
                AppLog.i(TAG, "Fetch complete; more to do; executeNext()");
                executeNext();
            } else {
                AppLog.i(TAG, "Fetch complete; nothing more to do; stopping self");
                stop();
            }
        }

        /**
         * Clears data by removing them and all files from the content provider and document directory.
         */
        @SuppressWarnings("ResultOfMethodCallIgnored")
        private void clearData() {
            AppLog.i(TAG, "Clearing data...");

            // clear all files
            for (File file : mSyncController.mDocDirectory.listFiles()) {
                file.delete();
            }

            // clear all data
            ArrayList<ContentProviderOperation> ops = ClearData.getContentProviderOperations();
            try {
                ContentResolver contentResolver = getContentResolver();
                ContentProviderResult[] results = contentResolver.applyBatch("com.d2l.binder.android.data.provider", ops);
                for (ContentProviderResult result : results) {
                    Log.d(TAG, "Deleted " + result.count);
                }

                // Notifies all the content type observers in case a single "delete all" statement
                // didn't trigger this upon applying the batch
                contentResolver.notifyChange(Provider.URI_CONTENT, null);
                contentResolver.notifyChange(Provider.URI_COLLECTION, null);
                contentResolver.notifyChange(Provider.URI_DOCUMENTS, null);
            } catch (RemoteException | OperationApplicationException re) {
                // Even after a failed batch, completion is still posted and the sync state reset.
                Log.e(TAG, "Failed to delete data", re);
            }

            AppLog.i(TAG, "Data cleared");

            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    onClearDataComplete();
                }
            });
        }

        /**
         * Clear data complete, call {@link #executeNext()} for the next step in the process.
         */
        private void onClearDataComplete() {
            AppLog.i(TAG, "onClearDataComplete()");
            // executeNext checks getClearData first, so this reset must leave it false or the loop
            // would clear again.
            mSyncController.mSyncState.clear();
            executeNext();
        }

        /**
         * Logout was requested during a push.
         *
         * @param event event to handle
         */
        @Subscribe
        public void onLogout(RequestLogout event) {
            mLoggedOutDuringPush = true;
        }

        /**
         * Stops the sync service after setting global state and firing the
         * sync complete event.
         */
        private void stop() {
            // mSyncing is reset before stopSelf, so the next onStartCommand begins a fresh loop.
            mSyncController.mSyncing = false;
            OnSyncComplete event = new OnSyncComplete();
            mSyncController.mBus.post(event);
            stopSelf();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            AppLog.i(TAG, "onDestroy()");
            mSyncController.mBus.unregister(this);
        }

        /**
         * Reflects the results of a fetch call.
         */
        private static class FetchResult {
            public final boolean fullLoad;
            public final boolean success;

            /**
             * Constructor sets all fields.
             *
             * @param full true if the fetch was a full load, false otherwise
             * @param success true if the fetch was successful, false otherwise
             */
            public FetchResult(boolean full, boolean success) {
                this.fullLoad = full;
                this.success = success;
            }

            /**
             * True if the full load failed, false otherwise.
             *
             * @return fullLoad && !success
             */
            boolean isFullLoadFailed() {
                // A failed full load stops the loop even while a forced fetch is still requested.
                return fullLoad && !success;
            }
        }

    }

    /**
     * Injects the members of queued {@link PushTask}s.
     */
    private static class PushTaskInjector implements TaskInjector<PushTask> {

        private final Context _appContext;

        /**
         * Simple constructor.
         *
         * @param context app context
         */
        public PushTaskInjector(Context context) {
            _appContext = context;
        }

        @Override
        public void injectMembers(PushTask task) {
            // Dependencies come from the application object graph each time a task is handed out.
            BinderApplication.get(_appContext).getObjectGraph().inject(task);
        }
    }

}
