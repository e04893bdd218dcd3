/*
 * Keeps locally stored PDF annotations in step with a cloud service. Bus events write each
 * annotation change to the content provider at once, stamped with a rising modification counter,
 * and then start a background service. The service runs one worker thread that takes actions in a
 * fixed order until none is left: a purge once per controller, then pushes of rows whose counter
 * is above the pushed counter, then a fetch for the open document. The controller singleton holds
 * all shared state, and both classes lock on that same instance to read or change it.
 */
package com.renrilor.binder.android.pdf.annotation.controller;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnAnnotationsLoadingResult;
import com.renrilor.binder.android.event.OnDocumentRead;
import com.renrilor.binder.android.event.OnOpenAndCloseActivity;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.pdf.annotation.data.Bookmark;
import com.renrilor.binder.android.pdf.annotation.event.OnChangeAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnCreateAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnDeleteAnnotation;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.request.PutAnnotationsBody;
import com.renrilor.binder.android.rest.response.AnnotationResponse;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.PutAnnotationsResponse;
import com.renrilor.binder.android.util.NetworkConnectionReceiver;
import com.renrilor.binder.android.util.StringUtils;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.RetrofitError;

/**
 * Owns the persisted counters and the per-document fetch timestamps. A next counter greater than
 * pushed plus one means local rows are still waiting to be pushed.
 */
@Singleton
public class AnnotationSyncController
{

    private static final String TAG = "com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController";

    /**
     * Both counters live in this file. The per-document fetch timestamps are kept in a separate
     * file keyed by document guid, and onLogout clears both files.
     */
    private static final String PREFS_NAME = TAG + ".SHARED_PREFS";
    private static final String PREF_NEXT_MODIFICATION_COUNTER = TAG + ".NEXT_MODIFICATION_COUNTER";
    private static final String PREF_PUSHED_MODIFICATION_COUNTER = TAG + ".PUSHED_MODIFICATION_COUNTER";
    private static final String DOCUMENT_LAST_FETCH_TIMESTAMP_PREFS_NAME = TAG + ".DOCUMENT_LAST_FETCH_TIMESTAMP_PREFS_NAME";

    /**
     * With next 1 and pushed 0, next equals pushed plus one, so havePendingPushes reports false
     * until a change takes a counter.
     */
    private static final int DEFAULT_NEXT_MODIFICATION_COUNTER = 1;
    private static final int DEFAULT_PUSHED_MODIFICATION_COUNTER = 0;

    private final Context _context;
    private final ThreadAwareBus _bus;
    private final OfflineModeManager offlineManager;
    private final SharedPreferences _prefs;
    /**
     * Value handed to the next local change or fetch. It is restored from prefs in the constructor
     * and persisted on each increment.
     */
    private long _nextModificationCounter;
    /**
     * Highest counter the server is taken to have; push queries select rows with a larger counter.
     */
    private long _pushedModificationCounter;
    private final SharedPreferences _documentLastFetchTimestampPrefs;

    /**
     * Set by the purge action and never persisted, so each new controller instance purges again
     * before its first push.
     */
    private boolean _purged = false;

    /**
     * Set by onStartCommand when it starts the worker thread, and cleared when the worker stops,
     * so that only one worker runs at a time.
     */
    private boolean _isServiceRunning = false;

    // Used to track what document is open.
    private String _viewingDocumentGuid = null;

    /**
     * Set when a document is opened. It is cleared when the document is closed, and through
     * checkMarkFetchDue after a successful parse or a fetch error.
     */
    private boolean _isFetchDue = false;

    /**
     * One step of the sync loop; a RetrofitError thrown from execute ends the loop in sync().
     */
    private interface SyncAction
    {
        void execute() throws RetrofitError;
    }


    /**
     * Both counters are restored from prefs before the bus registration, so no handler can run
     * against the defaults instead of the saved values. The service started at the end pushes any
     * rows left with counters above the saved pushed counter.
     */
    @Inject
    public AnnotationSyncController(@ForApplication Context context, ThreadAwareBus bus, OfflineModeManager offlineModeManager)
    {

        _context = context;
        _bus = bus;
        this.offlineManager = offlineModeManager;

        _prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        _nextModificationCounter = _prefs.getLong(PREF_NEXT_MODIFICATION_COUNTER, DEFAULT_NEXT_MODIFICATION_COUNTER);
        _pushedModificationCounter = _prefs.getLong(PREF_PUSHED_MODIFICATION_COUNTER, DEFAULT_PUSHED_MODIFICATION_COUNTER);
        AppLog.i(TAG, "AnnotationSyncController.c-tor(NextMC = " + _nextModificationCounter + ", PushedMC = " + _pushedModificationCounter + ")");

        _documentLastFetchTimestampPrefs = context.getSharedPreferences(DOCUMENT_LAST_FETCH_TIMESTAMP_PREFS_NAME, Context.MODE_PRIVATE);

        bus.registerBackground(this);

        startService();
    }

    /**
     * A network error ends the worker loop, so each activity opening retries the sync.
     */
    @Subscribe
    public synchronized void onAppResume(OnOpenAndCloseActivity event)
    {
        if (event.isOpen)
        {
            startService();
        }
    }

    /**
     * A reconnect restarts the worker after a network error has stopped it.
     */
    @Subscribe
    public synchronized void onNetworkConnection(NetworkConnectionReceiver.NetworkConnectionChangeEvent event)
    {
        if (event.connected)
        {
            startService();
        }
    }

    /**
     * Opening a document records its guid and requests a fetch for it. Closing clears both, so a
     * fetch still flagged as due for that document is dropped.
     */
    @Subscribe
    public synchronized void onDocumentRead(OnDocumentRead event)
    {
        if (event.isStartNotEnd)
        {
            _viewingDocumentGuid = event.documentGuid;
            _isFetchDue = true;
            startService();
        }
        else
        {
            _viewingDocumentGuid = null;
            _isFetchDue = false;
        }
    }

    @Subscribe
    public synchronized void onCreateAnnotation(OnCreateAnnotation event)
    {
        // The counter is taken before the insert, so the row's counter exceeds the pushed counter.
        // For example, with next 7 and pushed 6, the row gets 7 and next becomes 8; since 8 > 7, a
        // push is due.
        long modificationCounter = getNextModificationCounter();
        AppLog.i(TAG, "Storing annotation to create with MC = " + modificationCounter);
        // Insert immediately into the database, but include the MC for a later push.
        ContentValues values = event.customAnnotation.toContentValues();
        values.put("modification_counter", modificationCounter);
        _context.getContentResolver().insert(Provider.URI_ANNOTATIONS, values);
        startService();
    }

    @Subscribe
    public synchronized void onChangeAnnotation(OnChangeAnnotation event)
    {
        long modificationCounter = getNextModificationCounter();
        AppLog.i(TAG, "Storing annotation to change with MC = " + modificationCounter);
        ContentValues values = event.customAnnotation.toContentValues();
        values.put("modification_counter", modificationCounter);
        // The row is matched by guid and gets a fresh counter, so an annotation already pushed is
        // selected by the next push again.
        _context.getContentResolver().update(Provider.URI_ANNOTATIONS, values, "guid = ?", new String[] {event.customAnnotation.getId()});
        startService();
    }

    /**
     * Deletion is soft: the row stays with deleted set so the push can send a delete item. The
     * purge removes it only once its counter is at or below the pushed counter.
     */
    @Subscribe
    public synchronized void OnDeleteAnnotation(OnDeleteAnnotation event)
    {
        long modificationCounter = getNextModificationCounter();
        AppLog.i(TAG, "Marking annotation to be deleted with MC = " + modificationCounter);
        ContentValues values = new ContentValues();
        values.put("deleted", true);
        values.put("modification_counter", modificationCounter);
        _context.getContentResolver().update(Provider.URI_ANNOTATIONS, values, "guid = ?", new String[] {event.annotationGuid});
        startService();
    }

    /**
     * Removes every annotation row, clears both preference files and resets the in-memory counters
     * to their defaults. The service's own logout handler flags any running action, so that action
     * does not write a counter or fetched rows back afterwards.
     */
    @Subscribe
    public synchronized void onLogout(RequestLogout event)
    {
        int annotationCount = _context.getContentResolver().delete(Provider.URI_ANNOTATIONS, "", null);
        AppLog.i(TAG, "onLogout: purged " + annotationCount + " annotations from DB");

        _prefs.edit().clear().apply();
        _nextModificationCounter = DEFAULT_NEXT_MODIFICATION_COUNTER;
        _pushedModificationCounter = DEFAULT_PUSHED_MODIFICATION_COUNTER;

        _documentLastFetchTimestampPrefs.edit().clear().apply();
    }

    /**
     * Returns the current value and persists the incremented one; for example, next 5 returns 5
     * and saves 6. It is synchronized on the controller, the same lock the service takes.
     */
    private synchronized long getNextModificationCounter()
    {
        long thisCounter = _nextModificationCounter;
        ++_nextModificationCounter;
        _prefs.edit().putLong(PREF_NEXT_MODIFICATION_COUNTER, _nextModificationCounter).apply();
        return thisCounter;
    }

    /**
     * Does nothing while offline mode is on. Calling it while the service already runs only
     * reaches onStartCommand again, which starts no second thread.
     */
    private void startService()
    {
        if (!offlineManager.isOffline())
        {
            _context.startService(new Intent(_context, AnnotationSyncService.class));
        }
    }

    /**
     * Runs the sync loop for the controller. Apart from the logout flag it keeps no state of its
     * own, and it reads and writes the controller's fields under the controller's lock.
     */
    public static class AnnotationSyncService extends Service
    {
        /**
         * Columns read for each row to push; each row is copied into ContentValues and rebuilt as
         * an Annotation.
         */
        private static final String[] ANNOTATIONS_PROJECTION = new String[] {
                "_id",
                "modification_counter",
                "deleted",
                "guid",
                "content_guid",
                "annotation_data",
                "content_version",
                "date_added",
                "date_updated",
                "has_attachment",
                "type",
                "text_type",
                "text_markup",
                "contents",
                "page",
                "alpha",
                "red",
                "green",
                "blue"
        };

        @Inject protected CloudPublishingService _cps;
        @Inject protected AnnotationSyncController _annotationSyncController;

        /**
         * Cleared at the start of every action and set by onLogout. It is checked before a push
         * writes the pushed counter and before a fetch writes rows, so work begun before a logout
         * cannot restore state the logout cleared.
         */
        private boolean _logoutDuringAction;

        @Override
        public void onCreate()
        {
            super.onCreate();
            AppLog.i(TAG, "onCreate()");
            // Injection must come before the next line, which reaches the bus through the injected
            // controller.
            BinderApplication.get(this).getObjectGraph().inject(this);
            _annotationSyncController._bus.registerBackground(this);
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            _annotationSyncController._bus.unregisterBackground(this);
        }

        /**
         * Takes the controller lock so the flag change is ordered against the checks made under
         * that lock.
         */
        @Subscribe
        public void onLogout(RequestLogout event)
        {
            synchronized (_annotationSyncController)
            {
                _logoutDuringAction = true;
            }
        }

        /**
         * The service is only started, never bound.
         */
        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }

        /**
         * The running flag is read and set under the controller lock, so repeated start requests
         * produce a single worker thread. START_STICKY asks Android to recreate the service if its
         * process is killed.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId)
        {
            synchronized (_annotationSyncController)
            {
                AppLog.i(TAG, "onStartCommand");
                if (!_annotationSyncController._isServiceRunning)
                {
                    _annotationSyncController._isServiceRunning = true;
                    // Sync runs on its own thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sync();
                        }

                    }).start();
                }
                else
                {
                    AppLog.i(TAG, "already running; never mind");
                }
                return START_STICKY;
            }
        }

        /**
         * Runs actions until getNextSyncAction returns null, which has already stopped the service
         * and cleared the running flag. A RetrofitError is logged here. Any exception that escapes
         * the loop leaves loopEnded false, so the finally block performs the same stop and flag
         * reset.
         */
        private void sync()
        {
            boolean loopEnded = false;
            try
            {
                SyncAction nextSyncAction = getNextSyncAction();
                while (nextSyncAction != null)
                {
                    nextSyncAction.execute();
                    nextSyncAction = getNextSyncAction();
                }
                loopEnded = true;
            }
            catch (RetrofitError e)
            {
                AppLog.e(TAG, "Failed to push annotations changes due to network error: " + e.getLocalizedMessage());
            }
            finally
            {
                if (!loopEnded)
                {
                    syncStopped();
                }
            }
        }

        /**
         * Picks the purge first, then pushes, then a fetch; pushes come first so the fetch's
         * pending-push check can pass. The event handlers hold the same lock, so a change arriving
         * now is either seen here as a pending push or starts a fresh worker after the flag is
         * cleared.
         */
        private SyncAction getNextSyncAction()
        {
            synchronized (_annotationSyncController)
            {
                _logoutDuringAction = false;
                if (!_annotationSyncController._purged)
                {
                    AppLog.i(TAG, "Haven't purged annotations yet");
                    return new PurgeAnnotationsAction();
                }
                if (havePendingPushes())
                {
                    AppLog.i(TAG, "Already purged deleted annotations, but push required");
                    return new PushAnnotationsAction();
                }
                if (_annotationSyncController._isFetchDue)
                {
                    AppLog.i(TAG, "No push required, but fetch is due");
                    return new FetchAction(_annotationSyncController._viewingDocumentGuid);
                }
                AppLog.i(TAG, "No annotation sync action required");
                stopSelf();
                _annotationSyncController._isServiceRunning = false;

                return null;
            }
        }

        /**
         * With next 2 and pushed 0, one change is waiting (2 > 1, true). After a push sets pushed
         * to 1, the check becomes 2 > 2, which is false.
         */
        private boolean havePendingPushes()
        {
            AppLog.i(TAG, "havePendingPushes? (nextMC = " + _annotationSyncController._nextModificationCounter + ", pushedMC = " + _annotationSyncController._pushedModificationCounter + ")");
            return _annotationSyncController._nextModificationCounter > (_annotationSyncController._pushedModificationCounter + 1);
        }

        /**
         * Callers hold the controller lock; the value is persisted so a restart does not push the
         * same rows again.
         */
        private void setPushedModificationCounter(long pushedModificationCounter)
        {
            _annotationSyncController._pushedModificationCounter = pushedModificationCounter;
            _annotationSyncController._prefs.edit().putLong(PREF_PUSHED_MODIFICATION_COUNTER, _annotationSyncController._pushedModificationCounter).apply();
        }

        /**
         * Dropping the stored timestamp makes the document's next fetch start at 0. The fetch is
         * marked due only if this is the document being viewed.
         */
        private synchronized void onPushServerError(String contentGuid)
        {
            // Forget the document's last fetch timestamp so the next fetch is a full one.
            _annotationSyncController._documentLastFetchTimestampPrefs.edit().remove(contentGuid).apply();
            checkMarkFetchDue(contentGuid, true);
        }

        /**
         * Changes the flag only when documentGuid matches the viewed document; TextUtils.equals
         * also counts two nulls as equal.
         */
        private void checkMarkFetchDue(String documentGuid, boolean fetchDue)
        {
            synchronized (_annotationSyncController)
            {
                if (TextUtils.equals(_annotationSyncController._viewingDocumentGuid, documentGuid))
                {
                    _annotationSyncController._isFetchDue = fetchDue;
                }
            }
        }

        /**
         * Used when the loop ends by an exception; getNextSyncAction does the same work on a
         * normal end.
         */
        private void syncStopped()
        {
            synchronized (_annotationSyncController)
            {
                stopSelf();
                _annotationSyncController._isServiceRunning = false;
            }
        }

        /**
         * Both deletes and the flag change happen under the controller lock, so no local change
         * can be written between them.
         */
        private class PurgeAnnotationsAction implements SyncAction
        {
            @Override
            public void execute() throws RetrofitError
            {
                synchronized (_annotationSyncController)
                {
                    purgeDeletedAnnotations();
                    purgeAnnotationsForDeletedDocuments();
                    _annotationSyncController._purged = true;
                }
            }

            private void purgeDeletedAnnotations()
            {
                AppLog.i(TAG, "Purging deleted annotations...");
                long start = System.nanoTime();
                // Removes soft-deleted rows whose delete has already been pushed. A row deleted
                // with a counter above pushed stays until a push carries it.
                int purgeCount = getContentResolver().delete(Provider.URI_ANNOTATIONS, "deleted = '1' AND modification_counter <= " + _annotationSyncController._pushedModificationCounter, null);
                AppLog.i(TAG, "Purged " + purgeCount + " deleted annotations in " + millisecondsSince(start));
            }

            private String millisecondsSince(long startNs)
            {
                return TimeUnit.MILLISECONDS.convert(System.nanoTime() - startNs, TimeUnit.NANOSECONDS) + "ms";
            }

            private void purgeAnnotationsForDeletedDocuments()
            {
                AppLog.i(TAG, "Purging annotations for deleted documents...");
                long start = System.nanoTime();
                // Deletes annotations whose content_guid is not among the guids in the documents
                // table.
                int purgeCount = getContentResolver().delete(Provider.URI_ANNOTATIONS, "content_guid NOT IN (" + StringUtils.commaSeparatedValues(getDocumentGuids()) + ")", null);
                AppLog.i(TAG, "Purged " + purgeCount + " annotations for deleted documents in " + millisecondsSince(start));
            }

            /**
             * Returns an empty list when the query yields no cursor or no rows. The cursor is
             * closed in the finally block whenever one was returned.
             */
            private ArrayList<String> getDocumentGuids()
            {
                Cursor c = getContentResolver().query(Provider.URI_DOCUMENTS, new String[] {"guid"}, "", null, null);
                if (c != null)
                {
                    try
                    {
                        if (c.moveToFirst())
                        {
                            ArrayList<String> documentGuids = new ArrayList<String>(c.getCount());
                            do
                            {
                                documentGuids.add(c.getString(0));
                            }
                            while (c.moveToNext());
                            return documentGuids;
                        }
                    }
                    finally
                    {
                        c.close();
                    }
                }
                return new ArrayList<String>(0);
            }

        }

        /**
         * Sends rows with a counter above the pushed counter, one request per document guid and
         * version.
         */
        private class PushAnnotationsAction implements SyncAction
        {

            @Override
            public void execute() throws RetrofitError
            {
                // Ordering by content_guid and then content_version keeps each document's rows
                // adjacent, so the loop closes a request whenever either value changes. For
                // example, rows (A,v1), (A,v1), (B,v2) give two requests, one with two items and
                // one with a single item.
                Cursor c = getContentResolver().query(Provider.URI_ANNOTATIONS, ANNOTATIONS_PROJECTION, "modification_counter > " + _annotationSyncController._pushedModificationCounter, null, "content_guid,content_version");
                try
                {
                    if (c.moveToFirst())
                    {
                        // Keeps the highest counter across all groups, so the pushed counter is
                        // later set past every row read here.
                        long latestModificationCounterPushed = 0;
                        PutAnnotationsBody requestBody = null;
                        String contentGuid = null;
                        String version = null;

                        do {
                            ContentValues values = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(c, values);
                            latestModificationCounterPushed = Math.max(values.getAsLong("modification_counter"), latestModificationCounterPushed);
                            Annotation annotation = Annotation.fromContentValues(values);

                            if (requestBody != null)
                            {
                                if (!annotation.getContentId().equals(contentGuid)
                                        || !annotation.getContentVersion().equals(version))
                                {
                                    // Changing documents; push what we have.
                                    push(requestBody, contentGuid, version);
                                    requestBody = null;
                                    contentGuid = null;
                                    version = null;
                                }
                            }
                            if (requestBody == null)
                            {
                                requestBody = new PutAnnotationsBody();
                                requestBody.items = new ArrayList<PutAnnotationsBody.Item>();
                                contentGuid = annotation.getContentId();
                                version = annotation.getContentVersion();
                            }

                            if (annotation.isDeleted())
                            {
                                requestBody.items.add(PutAnnotationsBody.Item.delete(annotation.getDateAdded(), annotation.getId()));
                            }
                            else
                            {
                                requestBody.items.add(PutAnnotationsBody.Item.createOrUpdate(annotation.getDateAdded(), annotation.getId(), annotation.getAnnotationDataString()));
                            }
                        }
                        while (c.moveToNext());

                        // The last group is sent here because inside the loop only a change of
                        // document flushes a request.
                        push(requestBody, contentGuid, version);

                        // This is reached after server errors too, since push handles those by
                        // itself. A network error thrown out of push skips it and leaves the rows
                        // for the next run, and so does a logout during the action.
                        synchronized (_annotationSyncController)
                        {
                            if (!_logoutDuringAction)
                            {
                                setPushedModificationCounter(latestModificationCounterPushed);
                            }
                        }
                    }
                }
                finally
                {
                    c.close();
                }
            }

            /**
             * Server-side failures are handled by onPushServerError and the method returns
             * normally; only a network RetrofitError leaves it.
             */
            private void push(PutAnnotationsBody requestBody, String contentGuid, String version) throws RetrofitError
            {
                try
                {
                    PutAnnotationsResponse response;

                    AppLog.i(TAG, "Pushing " + requestBody.items.size() + " annotations to CPS for document[" + contentGuid + "](version:" + version + ")...");
                    response = _cps.putAnnotations(contentGuid, version, requestBody);

                    if (!response.isSuccessful())
                    {
                        onPushServerError(contentGuid);
                        return; // done here
                    }

                    PutAnnotationsResponse.PutAnnotationResult[] results = response.getResults();
                    if (results != null)
                    {
                        // Each result is paired with the request item at the same index.
                        for (int i = 0; i < results.length; ++i)
                        {
                            PutAnnotationsResponse.PutAnnotationResult result = results[i];
                            PutAnnotationsBody.Item requestItem = requestBody.items.get(i);

                            if (!result.isSuccessful())
                            {
                                // A failed delete reported as INVALID_PARAMETER is retried on its
                                // own through deleteAnnotation; any other failed item calls
                                // onPushServerError.
                                if (isBulkDeleteNotSupported(result, requestItem))
                                {
                                    AppLog.w(TAG, "Bulk delete failed; retrying individually");
                                    deleteIndividualAnnotation(contentGuid, version, requestItem.annotation.guid);
                                }
                                else
                                {
                                    onPushServerError(contentGuid);
                                }
                            }
                        }
                    }
                }
                catch (RetrofitError e)
                {
                    if (e.isNetworkError())
                    {
                        // Network errors are left to sync(), which logs them and stops.
                        throw e;
                    }
                    onPushServerError(contentGuid);
                }
            }

            /**
             * Returns false when getCode throws UnexpectedCodeException for a code it does not
             * know.
             */
            private boolean isBulkDeleteNotSupported(PutAnnotationsResponse.PutAnnotationResult result, PutAnnotationsBody.Item requestItem)
            {
                try
                {
                    return requestItem.action.equals("delete") && result.getCode() == PutAnnotationsResponse.PutAnnotationResult.Code.INVALID_PARAMETER;
                }
                catch (BaseResponse.UnexpectedCodeException e)
                {
                    return false;
                }
            }

            /**
             * Follows the same error rules as push: a network error is rethrown, and any other
             * failure calls onPushServerError.
             */
            private void deleteIndividualAnnotation(String contentGuid, String version, String annotationGuid) throws RetrofitError
            {
                try
                {
                    if (!_cps.deleteAnnotation(contentGuid, version, annotationGuid).isSuccessful())
                    {
                        onPushServerError(contentGuid);
                    }
                }
                catch (RetrofitError e)
                {
                    if (e.isNetworkError())
                    {
                        // Network errors are left to sync(), which logs them and stops.
                        throw e;
                    }
                    onPushServerError(contentGuid);
                }
            }

        }

        /**
         * Fetches annotation changes for one document since its stored sync key and writes them to
         * the provider. It posts OnAnnotationsLoadingResult both when the document is missing
         * locally and, from the finally block, after a fetch attempt.
         */
        private class FetchAction implements SyncAction
        {

            /**
             * Captured when the action is chosen, so switching documents afterwards does not
             * redirect this fetch.
             */
            private final String _documentGuid;
            private String _documentVersion;

            /** Whether we are requesting annotations since timestamp 0 (i.e. initial, full fetch). */
            private boolean _isFullFetch;

            public FetchAction(String documentGuid)
            {
                _documentGuid = documentGuid;
            }

            @Override
            public void execute() throws RetrofitError
            {
                _documentVersion = getDocumentVersion();
                if (_documentVersion == null)
                {
                    // The document isn't stored locally.
                    checkMarkFetchDue(_documentGuid, false);
                    _annotationSyncController._bus.post(new OnAnnotationsLoadingResult(_documentGuid, false));
                    return;
                }
                // A missing timestamp gives 0, which requests every annotation and makes this a
                // full fetch.
                long startingTimestamp = _annotationSyncController._documentLastFetchTimestampPrefs.getLong(_documentGuid, 0);
                _isFullFetch =  startingTimestamp == 0;
                boolean parsed = false;
                try {
                    try
                    {
                        AnnotationResponse annotationResponse = _cps.getAnnotations(_documentGuid, _documentVersion, startingTimestamp);
                        // There are three outcomes. Success parses under the lock.
                        // FULL_SYNC_REQUIRED only drops the stored timestamp and leaves the fetch
                        // due, so the loop's next iteration fetches again from 0. Any other code
                        // clears the fetch due flag.
                        if (annotationResponse.isSuccessful())
                        {
                            synchronized (_annotationSyncController)
                            {
                                // While pushes are pending the fetch stays due, so the loop pushes
                                // first and then fetches again.
                                if (!havePendingPushes() && !_logoutDuringAction)
                                {
                                    parsed = parseResponse(annotationResponse);
                                }
                            }
                        }
                        else if (annotationResponse.getCode() == AnnotationResponse.Code.FULL_SYNC_REQUIRED)
                        {
                            // Forget the timestamp so the next fetch is a full one.
                            _annotationSyncController._documentLastFetchTimestampPrefs.edit().remove(_documentGuid).apply();
                        }
                        else
                        {
                            onUnexpectedServerError();
                        }
                    }
                    catch (RetrofitError e)
                    {
                        if (e.isNetworkError())
                        {
                            // Network errors are left to sync(), which logs them and stops.
                            throw e;
                        }
                        onUnexpectedServerError();
                    }
                    catch (BaseResponse.UnexpectedCodeException e)
                    {
                        onUnexpectedServerError();
                    }
                }finally{
                    // The finally block posts even when a network error is rethrown, with parsed
                    // still false.
                    _annotationSyncController._bus.post(new OnAnnotationsLoadingResult(_documentGuid, parsed));
                }
            }

            /**
             * The response's sync key becomes the start timestamp of the next fetch. The result is
             * true only when operations were applied, which a full fetch always has through its
             * mark-deleted update. A batch failure clears the fetch due flag, with the counters
             * already moved.
             */
            private boolean parseResponse(AnnotationResponse response)
            {

                ArrayList<ContentProviderOperation> contentProviderOperations = getContentProviderOperations(response.getDataList());

                try
                {
                    if (contentProviderOperations != null && !contentProviderOperations.isEmpty())
                    {
                        getContentResolver().applyBatch("com.d2l.binder.android.data.provider", contentProviderOperations);
                        getContentResolver().notifyChange(Provider.URI_ANNOTATIONS, null);
                    }
                    _annotationSyncController._documentLastFetchTimestampPrefs.edit().putLong(_documentGuid, response.getSyncKey()).apply();
                    checkMarkFetchDue(_documentGuid, false);
                    return contentProviderOperations != null && !contentProviderOperations.isEmpty();
                }
                catch (RemoteException e)
                {
                    Log.e(AnnotationSyncController.TAG, "Error applying batch operation.", e);
                }
                catch (OperationApplicationException e)
                {
                    Log.e(AnnotationSyncController.TAG, "Error applying batch operation.", e);
                }
                onUnexpectedServerError();
                return false;

            }

            private ArrayList<ContentProviderOperation> getContentProviderOperations(List<Annotation> annotations)
            {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                // All fetched rows take one fresh counter, which also becomes the pushed counter,
                // so they are not pushed back. For example, with next 9 and pushed 8, the rows get
                // 9, pushed becomes 9 and next 10, and 10 > 10 is false.
                long modificationCounter = _annotationSyncController.getNextModificationCounter();
                setPushedModificationCounter(modificationCounter);

                // The update comes first in the batch, so every annotation the server returns is
                // written after the document's existing rows have been marked deleted.
                if (_isFullFetch)
                {
                    // Mark any locally known annotations deleted that we don't hear back from the server.
                    ops.add(ContentProviderOperation.newUpdate(Provider.URI_ANNOTATIONS)
                                   .withValue("deleted", Boolean.TRUE)
                                   .withValue("modification_counter", modificationCounter)
                                   .withSelection("content_guid = ? AND content_version = ?", new String[] {_documentGuid, _documentVersion})
                            .build()
                    );
                }

                if (annotations != null)
                {
                    AppLog.i(TAG, "Fetch returned " + annotations.size() + " annotation deltas");
                    for (Annotation annotation : annotations)
                    {
                        ContentValues values;
                        // Bookmarks go to the bookmarks table. Deleted annotations are updated by
                        // guid rather than removed, and their counter equals the pushed counter,
                        // so they meet the purge condition.
                        if (Bookmark.isBookmark(annotation))
                        {
                            values = Bookmark.toContentValues(annotation);
                            ops.add(ContentProviderOperation.newInsert(Provider.URI_BOOKMARKS).withValues(values).build());
                        }
                        else if (annotation.isDeleted())
                        {
                            ops.add(ContentProviderOperation.newUpdate(Provider.URI_ANNOTATIONS)
                                    .withValue("deleted", Boolean.TRUE)
                                    .withValue("modification_counter", modificationCounter)
                                    .withSelection("guid = ?", new String[] {annotation.getId()})
                                    .build()
                            );
                        }
                        else
                        {
                            values = annotation.toContentValues();
                            values.put("modification_counter", modificationCounter);
                            ops.add(ContentProviderOperation.newInsert(Provider.URI_ANNOTATIONS).withValues(values).build());
                        }
                    }
                }
                else
                {
                    AppLog.i(TAG, "Fetch returned empty list of annotation deltas");            }

                return ops;
            }

            /**
             * Null when the query returns no cursor or no row for the guid; execute treats null as
             * the document not being stored locally.
             */
            private String getDocumentVersion()
            {
                String documentVersion = null;
                Cursor c = getContentResolver().query(Provider.URI_DOCUMENTS, new String[] {"version"}, "guid = ?", new String[] {_documentGuid}, null);
                if (c != null)
                {
                    try
                    {
                        if (c.moveToFirst())
                        {
                            documentVersion = c.getString(0);
                        }
                    }
                    finally
                    {
                        c.close();
                    }
                }
                return documentVersion;
            }

            /**
             * Has an effect only while this document is still the one being viewed, because
             * checkMarkFetchDue compares guids.
             */
            private void onUnexpectedServerError()
            {
                // Stop fetching this document rather than retrying.
                checkMarkFetchDue(_documentGuid, false);
            }

        }

    }

}
