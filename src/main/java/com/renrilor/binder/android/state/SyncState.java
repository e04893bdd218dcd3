package com.renrilor.binder.android.state;

import android.content.SharedPreferences;

import com.renrilor.binder.android.module.ForConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Class for tracking sync state.
 *
 * We maintain the following pieces of state:
 *
 * [1] The timestamp of the most recent successful fetch.
 * [2] The fetch number which is set when a fetch is requested.
 * [3] The force number which is set when a forced fetch is requested.
 * [4] The clear data flag.
 *
 * Fetch and force numbers are taken from a monotonically increasing request number which is
 * persisted across restarts.
 *
 * A FetchState, consisting of two optional (Nullable) fields (fetchNumber and forceNumber),
 * is a snapshot of the currently requested fetch.  A fetch is required if fetchNumber is set,
 * and a forced fetch is required if forceNumber is set.
 *
 * On fetch success call SyncState.onFetchSuccess(state, timestamp), passing in the FetchState
 * used for the fetch.  The stored fetch and force numbers are only cleared if they match the
 * values in the provided state, so a fetch requested while another fetch was running is not lost.
 *
 * clearData -> Flag which is stored until explicitly changed with setClearData() or clear().
 */
@Singleton
public class SyncState {

    /**
     * Immutable snapshot. Later requests do not change an instance already handed out.
     */
    public static class FetchState {

        @Nullable public final Long fetchNumber;
        @Nullable public final Long forceNumber;

        public FetchState(@Nullable Long fetchNumber, @Nullable Long forceNumber) {
            this.fetchNumber = fetchNumber;
            this.forceNumber = forceNumber;
        }


        public boolean isFetchRequired() {
            return fetchNumber != null;
        }

        public boolean isForceRequired() {
            return forceNumber != null;
        }

    }


    public static final int DEFAULT_TIMESTAMP = 0;
    public static final boolean DEFAULT_CLEAR_DATA = false;
    public static final long DEFAULT_REQUEST_NUMBER = 1;
    private static final String KEY_TIMESTAMP = "Content.Timestamp";
    private static final String KEY_CLEAR_DATA = "Content.ClearData";
    private static final String KEY_FETCH_NUMBER = "Content.FetchNumber";
    private static final String KEY_FORCE_NUMBER = "Content.ForceNumber";
    private static final String KEY_NEXT_REQUEST_NUMBER = "Content.RequestNumber";
    private static final String LEGACY_KEY_FORCE_FLAG = "Content.Force";

    private SharedPreferences mPreferences;
    private long mTimestamp;

    @Nullable
    private Long mFetchNumber;
    @Nullable
    private Long mForceNumber;
    private long mNextRequestNumber;

    private boolean mClearData;

    @Inject public SyncState(@ForConfig("SyncState") SharedPreferences preferences) {
        mPreferences = preferences;

        // restore timestamp and force
        mTimestamp = mPreferences.getLong(KEY_TIMESTAMP, DEFAULT_TIMESTAMP);
        // Starts at 1 when no counter has been stored.
        mNextRequestNumber = mPreferences.getLong(KEY_NEXT_REQUEST_NUMBER, DEFAULT_REQUEST_NUMBER);
        // getLong cannot signal absence, so contains() decides. A missing key means no fetch is
        // pending.
        mFetchNumber = mPreferences.contains(KEY_FETCH_NUMBER) ? mPreferences.getLong(KEY_FETCH_NUMBER, 0) : null;
        mForceNumber = mPreferences.contains(KEY_FORCE_NUMBER) ? mPreferences.getLong(KEY_FORCE_NUMBER, 0) : null;
        mClearData = mPreferences.getBoolean(KEY_CLEAR_DATA, DEFAULT_CLEAR_DATA);

        //handle legacy force-fetch setting, then drop it
        if (mPreferences.getBoolean(LEGACY_KEY_FORCE_FLAG, false)) {
            requestFetch(true);
        }
        mPreferences.edit().remove(LEGACY_KEY_FORCE_FLAG).apply();
    }

    /**
     * mNextRequestNumber is not reset, so numbers issued after clear() never equal one held in an
     * older FetchState.
     */
    public synchronized void clear() {
        // clear all our state
        mTimestamp = DEFAULT_TIMESTAMP;
        mFetchNumber = null;
        mForceNumber = null;
        mClearData = DEFAULT_CLEAR_DATA;
        mPreferences.edit()
                .remove(KEY_TIMESTAMP)
                .remove(KEY_FETCH_NUMBER)
                .remove(KEY_FORCE_NUMBER)
                .remove(KEY_CLEAR_DATA)
                .apply();
    }

    /**
     * @return The timestamp recorded by the last successful fetch.
     */
    public synchronized long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Copies the current numbers so the caller can pass the same snapshot to onFetchSuccess.
     */
    public synchronized FetchState getFetchState() {
        return new FetchState(mFetchNumber, mForceNumber);
    }

    public synchronized void requestFetch(boolean force) {
        // record request
        SharedPreferences.Editor edit = mPreferences.edit();

        // increment current request number and store
        long requestNumber = mNextRequestNumber++;
        edit.putLong(KEY_NEXT_REQUEST_NUMBER, mNextRequestNumber);

        // store increased request number for a fetch
        mFetchNumber = requestNumber;
        edit.putLong(KEY_FETCH_NUMBER, mFetchNumber);
        // A non-forced request leaves any pending force number in place, so an earlier forced
        // fetch is still required.
        if (force) {
            // store increased request number for a force fetch as well
            mForceNumber = requestNumber;
            edit.putLong(KEY_FORCE_NUMBER, mForceNumber);
        }
        // One apply() writes the counter and the request numbers together.
        edit.apply();
    }

    //handle setting nullable Longs
    private void setLong(SharedPreferences.Editor edit, String key, @Nullable Long val) {
        if (val == null) {
            edit.remove(key);
        } else {
            edit.putLong(key, val);
        }
    }

    public synchronized void onFetchSuccess(FetchState state, long timestamp) {
        // record success
        SharedPreferences.Editor edit = mPreferences.edit();
        // Negative timestamps are stored as 0. The timestamp is saved even when neither request
        // number matches.
        mTimestamp = timestamp < 0 ? 0 : timestamp;
        edit.putLong(KEY_TIMESTAMP, mTimestamp);
        //don't remove forceNumber or fetchNumber if they don't match provided values (i.e. a subsequent requestFetch() was done).
        if (mFetchNumber != null && state.fetchNumber != null && mFetchNumber.longValue() == state.fetchNumber.longValue()) {
            mFetchNumber = null;
            edit.remove(KEY_FETCH_NUMBER);
        }
        if (mForceNumber != null && state.forceNumber != null && mForceNumber.longValue() == state.forceNumber.longValue()) {
            mForceNumber = null;
            edit.remove(KEY_FORCE_NUMBER);
        }
        edit.apply();
    }

    public synchronized void setClearData(boolean clearData) {
        mClearData = clearData;
        mPreferences.edit().putBoolean(KEY_CLEAR_DATA, mClearData).apply();
    }

    public synchronized boolean getClearData() {
        return mClearData;
    }

}
