package com.renrilor.android.common.log;

import android.content.Context;
import android.util.Log;

import com.renrilor.android.common.util.ContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Wrapper for {@link android.util.Log} that keeps track of log statements.
 */
public class AppLog {

    private static boolean logDebug;
    private static final int LOG_SIZE = 1000;
    private static final Object fileLock = new Object();

    // Number of items in the log
    private static int count;

    // The index we are currently on
    private static int index = 0;

    // An array of log statements
    private static String[] log = new String[LOG_SIZE];

    public static void init(Context context) {
        AppLog.logDebug = ContextUtils.isDebugBuild(context);
    }

    /**
     * Same as {@link Log#e(String, String)}
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        // No check on log debug here
        log[getIndex()] = tag + ": " + msg;
    }

    /**
     * Same as {@link Log#d(String, String)}
     */
    public static void d(String tag, String msg) {
        if(logDebug) {
            Log.d(tag, msg);
        }
        log[getIndex()] = tag + ": " + msg;
    }

    /**
     * Same as {@link Log#i(String, String)}
     */
    public static void i(String tag, String msg) {
        if(logDebug) {
            Log.i(tag, msg);
        }
        log[getIndex()] = tag + ": " + msg;
    }

    /**
     * Same as {@link Log#v(String, String)}
     */
    public static void v(String tag, String msg) {
        if(logDebug) {
            Log.v(tag, msg);
        }
        log[getIndex()] = tag + ": " + msg;
    }

    /**
     * Intentionally verbose; only printed and recorded when debug logging is on.
     *
     * Same as {@link Log#v(String, String)}
     */
    public static void s(String tag, String msg) {
        if (logDebug) {
            Log.v(tag, msg);
            log[getIndex()] = tag + ": " + msg;
        }
    }

    /**
     * Same as {@link Log#w(String, String)}
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        // No check on log debug here
        log[getIndex()] = tag + ": " + msg;
    }

    /**
     * Same as {@link Log#wtf(String, String)}
     */
    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
        // No check on log debug here
        log[getIndex()] = tag + ": " + msg;
    }

    /**
     * Full stack trace.
     *
     * Same as {@link Log#e(String, String, Throwable)}
     */
    public static void exception(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        log[getIndex()] = tag + ": " + msg + ", stack trace:\r\n" + getStackTraceString(tr);
    }

    private static synchronized int getIndex() {
        int i = index % LOG_SIZE;
        index++;
        if (count != LOG_SIZE) {
            count++;
        }
        return i;
    }

    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static synchronized String getLog() {
        if (count == 0) {
            return "N/A";
        }
        StringBuilder builder = new StringBuilder();
        int j = index - 1;
        for (int i = 0; i < count; i++) {
            builder.append(log[j % LOG_SIZE] + "\r\n");
            j--;
        }
        return builder.toString();
    }

    public static void writeLogtoDisk(final Context context) {
        String msg = AppLog.getLog();
        File file;
        FileOutputStream stream;
        OutputStreamWriter outstream;
        PrintWriter out = null;
        synchronized (fileLock) {
            try {
                file = new File(context.getExternalFilesDir(null), "log.txt");
                stream = new FileOutputStream(file);
                outstream = new OutputStreamWriter(stream, "UTF-8");
                out = new PrintWriter(outstream, true);
                out.write(msg);
                out.flush();
                i("AppLog", "Successfully wrote log to disk");
            } catch (IOException e) {
                exception("AppLog", "Error writing log to disk", e);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
