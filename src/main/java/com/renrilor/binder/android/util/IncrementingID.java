package com.renrilor.binder.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * For when you need a unique, persistent number for some internal purpose like
 * identifying request's for example.
 */
public class IncrementingID {

    public static final String TAG = IncrementingID.class.getName();
    
    private static final String KEY = TAG + ".KEY";
    
    private final SharedPreferences _prefs;
    
    public IncrementingID(Context context, String label) {
        // Mode 0 is private. Each label gets its own preferences file and counter.
        _prefs = context.getSharedPreferences(label, 0);
    }
    
    public synchronized long getNextId() {
        // The first id is 0. synchronized makes the read and increment atomic only within this
        // instance.
        long id = _prefs.getLong(KEY, 0);
        _prefs.edit()
              .putLong(KEY, id+1)
              .apply();
        return id;
    }
}
