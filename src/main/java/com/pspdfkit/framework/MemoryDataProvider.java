/*
 * Serves PDF bytes from an in-memory array. Writing to a parcel stores only the uid and parks the
 * bytes in a static map under that uid; the Parcel constructor takes them back out and removes the
 * entry. If the map has no entry for the uid, as happens after a process restart, the data becomes
 * empty and an assert-level message is logged.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.pspdfkit.document.providers.DataProvider;

/**
 * A {@link DataProvider} for PDFs managed in memory as a byte array.
 */
public final class MemoryDataProvider implements Parcelable, DataProvider {

    /**
     * Static, so it is shared by all instances; an entry stays until a parcel read or release
     * removes it.
     */
    private static ArrayMap<String, byte[]> savedDataByUid = new ArrayMap<>();

    @NonNull private byte[] data;
    @Nullable private String uid = null;
    /**
     * Starts at 8192 bytes and grows when a read asks for more. The same array is returned by
     * later reads, so it can be longer than the requested size. For example, read(10000, 0)
     * replaces it with a 10000-byte array, and a later read(100, x) returns that array with only
     * the first 100 bytes filled.
     */
    @NonNull private byte[] buffer = new byte[8192];

    /**
     * Creates a new data provider from a byte array.
     */
    public MemoryDataProvider(@NonNull byte[] data) {
        Preconditions.checkNotNull(data, "PDF data must not be null.");
        this.data = data;
    }

    protected MemoryDataProvider(final Parcel in) {
        final String uid = in.readString();

        if (savedDataByUid.containsKey(uid)) {
            data = savedDataByUid.get(uid);
            savedDataByUid.remove(uid);
        } else {
            Logger.logMessage(Log.ASSERT, "PSPDFKit", "Could not restore PDF activity - memory PDF data is not valid after process death.");
            data = new byte[0];
        }
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        if (size > buffer.length) {
            buffer = new byte[(int) size];
        }
        System.arraycopy(data, (int) offset, buffer, 0, (int) size);
        return buffer;
    }

    @Override
    public long getSize() {
        return data.length;
    }

    @NonNull
    @Override
    public String getUid() {
        if (uid == null) {
            // Computed lazily from a hash of the data and cached, so later calls return the same
            // value.
            uid = HashUtils.hash(data);
        }
        return uid;
    }

    @NonNull
    @Override
    public String getTitle() {
        // Not applicable.
        return null;
    }

    @Override
    public void release() {
        // Drops the bytes and removes any copy parked in the static map under this provider's uid.
        data = new byte[0];
        savedDataByUid.remove(getUid());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final String uid = getUid();
        savedDataByUid.put(uid,data);
        dest.writeString(uid);
    }

    public static final Parcelable.Creator<MemoryDataProvider> CREATOR = new Parcelable.Creator<MemoryDataProvider>() {
        @Override
        public MemoryDataProvider createFromParcel(final Parcel in) {
            return new MemoryDataProvider(in);
        }

        @Override
        public MemoryDataProvider[] newArray(final int size) {
            return new MemoryDataProvider[size];
        }
    };
}
