/*
 * Stand-in for the PDF SDK: logging, at android.util.Log priorities.
 */
package com.pspdfkit.framework;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logMessage(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
