/*
 * Runs document downloads in a started service, keyed by document guid, and reports their outcome
 * on the event bus. onStartCommand takes a guid from the intent, acquires a shared wake lock and
 * subscribes to an observable that builds and runs the request on an IO thread; results come back
 * on the main thread to onNext. There the guid's subscription is removed, a successful temporary
 * file is renamed into the document directory, any key is stored through the content provider, a
 * status-specific event is posted, and one hold on the wake lock is released. mSetGuid is only
 * touched on the main thread.
 */
package com.renrilor.binder.android.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnDocumentError;
import com.renrilor.binder.android.event.OnDocumentServerError;
import com.renrilor.binder.android.event.OnDocumentTimeOut;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.util.ThreadAwareBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// This service ensures there is always enough time to download a document,
// even if a user navigates away from the initial requesting activity.
//
public class ContentDownloadService extends Service implements Observer<ContentResponse> {
    private static final String TAG = "ContentDownloadService";

    @Inject
    ThreadAwareBus mBus;

    @ForConfig("DocumentDirectory")
    @Inject
    File mDocDirectory;

    @Inject
    OfflineModeManager offlineManager;

    @Inject
    ContentRequestFactory mRequestFactory;

    /**
     * Maps each guid with a download in flight to its subscription; onStartCommand ignores a guid
     * already present, so duplicate start requests do not launch a second download.
     */
    private HashMap<String, Subscription> mSetGuid;

    public static final String DOCUMENT_GUID = "DocumentGuid";

    /**
     * Static so every instance and call shares one wake lock; getLock creates it lazily.
     */
    private static PowerManager.WakeLock sLock;
    private static final String LOCK_NAME = "com.renrilor.binder.android.service.ContentDownloadService.WakeLock";

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection must happen here, before onStartCommand, which reads offlineManager,
        // mRequestFactory and mBus.
        BinderApplication.get(this).getObjectGraph().inject(this);

        // Keep track of all active downloads by guid.
        mSetGuid = new HashMap<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing or empty guid extra starts nothing and falls through to the return.
        String guid = intent.getStringExtra(DOCUMENT_GUID);

        if (!TextUtils.isEmpty(guid) && !mSetGuid.containsKey(guid)) {
            // Acquire a wake lock before starting the download. The lock should not be released
            // until the service is completely finished working with this guid.
            getLock(this).acquire();

            // Because observeOn posts delivery to the main looper and this method already runs
            // there, onNext cannot run before the put below, so the map entry exists when onNext
            // removes it.
            Subscription subscription = createObservable(guid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
            mSetGuid.put(guid, subscription);
        }

        // Use START_NOT_STICKY so we don't continue to stick around in case of rotation or a crash.
        // We will only wake the service up if we have to.
        return START_NOT_STICKY;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Nothing really we can do from here.
        Log.e(TAG, "Error downloading file.", e);
    }

    @Override
    public void onNext(ContentResponse contentResponse) {
        // Always remove and unsubscribe the finished download.
        mSetGuid.remove(contentResponse.guid).unsubscribe();

        switch (contentResponse.status) {
            case SUCCESS:
                // The temporary .tmp file written by the request is moved to guid.pdf in the
                // document directory; renameTo reports failure as false rather than throwing.
                boolean renamed = contentResponse.file.renameTo(getDocumentFile(contentResponse.guid));

                if (renamed) {
                    // If there is a key save it if this is early access content. Otherwise don't do anything
                    if (!TextUtils.isEmpty(contentResponse.key)) {
                        ContentValues cv = new ContentValues();
                        cv.put("content_guid", contentResponse.guid);
                        cv.put("key", contentResponse.key);

                        getContentResolver().insert(Provider.URI_DOCUMENT_KEYS, cv);
                    }

                    mBus.post(new OnDocumentReady(contentResponse.guid));
                } else {
                    mBus.post(new OnDocumentError(contentResponse.guid, true, "Error renaming file for document "));
                    Log.d(TAG, "Error renaming file for document " + contentResponse.guid);
                }
                break;

            case SERVER_ERROR:
                mBus.post(new OnDocumentServerError(contentResponse.guid));
                Log.d(TAG, "Server error when downloading document");
                break;

            case TIME_OUT:
                mBus.post(new OnDocumentTimeOut(contentResponse.guid));
                Log.d(TAG, "Document download timed out.");
                break;

            case RETRY:
                mBus.post(new OnDocumentError(contentResponse.guid, true, "Network error when downloading file"));
                Log.d(TAG, "Network error when downloading file" + contentResponse.guid + ". Retry?");
                break;

            case NOT_FOUND:
                mBus.post(new OnDocumentError(contentResponse.guid, false, "File not found!"));
                Log.d(TAG, "File not found!");
                break;

            // Offline responses carry no file; the document is taken to be cached already, so it
            // is reported ready without any rename.
            case OFFLINE:
                mBus.post(new OnDocumentReady(contentResponse.guid));
                break;
        }

        // Releases one hold per finished guid; with reference counting on, the lock stays held
        // while other downloads started by onStartCommand are still pending.
        PowerManager.WakeLock lock = getLock(this);
        if (lock.isHeld())
            lock.release();
    }

    private Observable<ContentResponse> createObservable(final String guid) {
        // If the application is offline simply return a document from cache.
        if (offlineManager.isOffline()) {
            // Offline short-circuit: the response is built at once and no request is made.
            ContentResponse.Builder builder = new ContentResponse.Builder(guid);
            builder.setStatus(ContentRequest.Status.OFFLINE);
            return Observable.just(builder.build());
        }

        return Observable.create(new Observable.OnSubscribe<ContentResponse>() {
            @Override
            public void call(Subscriber<? super ContentResponse> subscriber) {
                // The builder starts as RETRY, so a null request from the factory or an
                // IOException ends up reported as a retryable error.
                ContentResponse.Builder builder = new ContentResponse.Builder(guid);

                try {
                    ContentRequest request = mRequestFactory.newRequest(guid);

                    if (request != null) {
                        request.setProgressListener(new ContentRequest.ProgressListener() {
                            @Override
                            public void update(String guid, int bytesDownloaded) {
                                mBus.post(new OnDownloadUpdate(guid, bytesDownloaded));
                            }
                        });

                        try {
                            ContentResponse response = request.execute();

                            // Setup a Builder with the values obtained from the ContentRequest.
                            builder = new ContentResponse.Builder(response);
                        } catch (IOException e) {
                            Log.e(TAG, "Error downloading file " + guid, e);
                        } catch (UnknownResponseException e) {
                            Log.e(TAG, "Unknown server response for document " + guid, e);
                            builder.setStatus(ContentRequest.Status.SERVER_ERROR);
                        }
                    }
                } catch (UnknownDocumentException e1) {
                    Log.e(TAG, "Unknown document!", e1);
                    // NOT_FOUND is set when the factory finds no matching document row or gets no
                    // cursor.
                    builder.setStatus(ContentRequest.Status.NOT_FOUND);
                } finally {
                    // Notify the subscriber.
                    subscriber.onNext(builder.build());
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private File getDocumentFile(String guid) {
        // For example guid abc123 maps to abc123.pdf inside mDocDirectory.
        return new File(mDocDirectory, guid + ".pdf");
    }

    private static PowerManager.WakeLock getLock(Context context) {
        if (sLock == null) {
            final PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            // Reference counting means each acquire in onStartCommand needs its own release; two
            // downloads in flight need two releases before the device may sleep.
            sLock.setReferenceCounted(true);
        }

        return sLock;
    }

    // Bus messages.
    public static class OnDocumentReady {
        public final String guid;

        public OnDocumentReady(String guid) {
            this.guid = guid;
        }
    }

    public static class OnDownloadUpdate {
        public final String guid;
        /**
         * Running total of bytes written so far for this download, not the size of the last chunk
         * read.
         */
        public final int bytesRead;

        public OnDownloadUpdate(String guid, int bytesRead) {
            this.guid = guid;
            this.bytesRead = bytesRead;
        }
    }
}
