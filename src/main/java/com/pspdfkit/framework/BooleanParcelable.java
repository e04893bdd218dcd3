/*
 * Wraps one boolean enabled flag so it can travel in a Parcel, written and read back as a single
 * byte.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanParcelable implements Parcelable, AnnotationModel.Enableable {

    private final boolean enabled;

    public BooleanParcelable(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The Parcel constructor must read back exactly this one byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    protected BooleanParcelable(final Parcel in) {
        // Any nonzero byte counts as true, so only a written 0 restores false.
        this.enabled = (in.readByte() != 0);
    }

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<BooleanParcelable> CREATOR = new Creator<BooleanParcelable>() {
        @Override
        public final BooleanParcelable createFromParcel(final Parcel source) {
            return new BooleanParcelable(source);
        }

        @Override
        public final BooleanParcelable[] newArray(final int size) {
            return new BooleanParcelable[size];
        }
    };
}
