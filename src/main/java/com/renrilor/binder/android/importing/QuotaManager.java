/*
 * Keeps the user's storage quota: the last known value is cached in memory and in shared
 * preferences, and every successful fetch replaces it and posts a QuotaChangedEvent on the event
 * bus. getQuota fetches synchronously on the caller's thread, while updateQuota runs that fetch on
 * a new background thread, at most one at a time. A completed sync triggers updateQuota through
 * the bus subscription. In offline mode no fetch is made.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.event.OnSyncComplete;
import com.renrilor.binder.android.importing.events.QuotaChangedEvent;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.data.Quota;
import com.renrilor.binder.android.rest.response.QuotaResponse;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;

@Singleton
public class QuotaManager {

    private static final String TAG = QuotaManager.class.getName();

    private static final String SHARED_PREFS_NAME = TAG+".SHARED_PREFS";
    private static final String QUOTA_KEY = TAG+".QUOTA";

    public static final Gson _gson = new Gson();

    private final Context _context;
    private final CloudPublishingService _cps;
    private final ThreadAwareBus _eventBus;

    private final OfflineModeManager offlineManager;

    /**
     * Null until a quota has been fetched or loaded from preferences.
     */
    private Quota _quota;
    private boolean _updating;

    @Inject
    public QuotaManager(@ForApplication Context context,
                        CloudPublishingService cps,
                        ThreadAwareBus eventBus,
                        OfflineModeManager offlineManager) {
        _context = context;
        _cps = cps;
        _eventBus = eventBus;
        this.offlineManager = offlineManager;

        String quotaJson = prefs().getString(QUOTA_KEY, null);
        if(quotaJson != null) {
            _quota = _gson.fromJson(quotaJson, Quota.class);
        }

        // Offline mode is checked only once here, so a manager built while offline never receives
        // sync events even if the app later goes online.
        if(!offlineManager.isOffline())
            _eventBus.register(this);
    }

    public QuotaResponse getQuota() throws RetrofitError, IOException {
        // Throws rather than returning null, so callers must handle IOException when offline.
        if(offlineManager.isOffline())
            throw new IOException("QuotaManager: Binder in offline mode, quota is not available");
        // Since Retrofit requests are synchronous calls to the server,
        // these network operations cannot be called on the main thread
        QuotaResponse quota = _cps.getQuota();
        // An unsuccessful response is returned as is, leaving the cached quota and listeners
        // unchanged.
        if(quota.isSuccessful()) {
            cacheQuota(quota.getQuota());
        }
        return quota;
    }

    @Subscribe
    public void onSyncComplete(OnSyncComplete syncComplete) {
        updateQuota();
    }

    private void cacheQuota(Quota quota) {
        // Serialized outside the lock; the field, the stored JSON and the event post then happen
        // together under it, so listeners see the same value getCachedQuota returns.
        String quotaJson = _gson.toJson(quota);
        synchronized (this) {
            _quota = quota;
            prefs().edit()
                    .putString(QUOTA_KEY, quotaJson)
                    .commit();
            AppLog.i(TAG, "Quota Updated: " + quota);
            // post to everyone listening to the event bus about the new quota
            _eventBus.post(new QuotaChangedEvent(quota));
        }
    }

    @Nullable
    public synchronized Quota getCachedQuota() {
        return _quota;
    }

    // Kicks off updating the quota asynchronously
    public synchronized void updateQuota() {
        if(offlineManager.isOffline()) return;
        // only let one thread update at a time
        if(!_updating) {
            _updating = true;
            new Thread(new Runnable(){
                @Override
                public void run() {
                    updateQuotaThread();
                }
            }).start();
        }
    }

    private void updateQuotaThread() {
        try {
            getQuota();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            synchronized (this) {
                _updating = false;
            }
        }
    }

    private SharedPreferences prefs() {
        return _context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
