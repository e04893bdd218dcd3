/*
 * Stand-in for the analytics client (com.google.firebase.analytics.FirebaseAnalytics). It sends
 * nothing anywhere: each event is written to the log (android.util.Log, tag "FirebaseAnalytics")
 * as its name followed by the parameters' keys and values in key order.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Logs the event {@code name} with its parameters (none when {@code params} is null). */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        line.append(" {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                line.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        line.append('}');
        Log.i(TAG, line.toString());
    }
}
