/*
 * A SparseBooleanArray that can be written to a Parcel, so its key/boolean pairs can travel in a
 * Bundle. writeToParcel writes the count, then all keys, then all values, and CREATOR reads them
 * back in that order and rebuilds the map with put. The copy constructor takes every pair from any
 * SparseBooleanArray.
 */
package com.renrilor.binder.android.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {

  public SparseBooleanArrayParcelable() {
  }

  public SparseBooleanArrayParcelable(SparseBooleanArray sparseBooleanArray) {
    super();
    for (int i = 0; i < sparseBooleanArray.size(); ++i) {
      // keyAt and valueAt walk the pairs by index, so every pair is copied.
      put(sparseBooleanArray.keyAt(i), sparseBooleanArray.valueAt(i));
    }
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    int[] keys = new int[size()];
    boolean[] values = new boolean[size()];

    for (int i = 0; i < size(); ++i) {
      keys[i] = keyAt(i);
      values[i] = valueAt(i);
    }

    // The count is written first so the reader can allocate arrays of exactly this length before
    // readIntArray and readBooleanArray fill them.
    dest.writeInt(size());
    dest.writeIntArray(keys);
    dest.writeBooleanArray(values);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static Parcelable.Creator<SparseBooleanArrayParcelable> CREATOR
      = new Parcelable.Creator<SparseBooleanArrayParcelable>() {
    @Override public SparseBooleanArrayParcelable createFromParcel(Parcel source) {
      SparseBooleanArrayParcelable result = new SparseBooleanArrayParcelable();

      int size = source.readInt();

      // These lengths must equal the written count for the array reads to match.
      int[] keys = new int[size];
      boolean[] values = new boolean[size];

      source.readIntArray(keys);
      source.readBooleanArray(values);

      for (int i = 0; i < size; ++i) {
        // keys[i] and values[i] were written at the same index, so each key gets back its own
        // value.
        result.put(keys[i], values[i]);
      }

      return result;
    }

    @Override public SparseBooleanArrayParcelable[] newArray(int size) {
      return new SparseBooleanArrayParcelable[size];
    }
  };
}
