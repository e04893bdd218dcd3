/*
 * Sets up process-wide state when the app starts and keeps a little of it for activities to read.
 * onCreate applies PRNGFixes, initialises logging, builds the Dagger object graph from
 * BinderModule and injects this object's controller fields. It then starts the EULA client with
 * the app's numeric version parts and strings from resources. Activities reach this object through
 * get(context) and the graph through getObjectGraph, and a pair of timer methods sets
 * wasInBackground when an activity transition takes longer than three seconds.
 */
package com.renrilor.binder.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.controller.SyncController;
import com.renrilor.binder.android.gcm.GcmController;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.module.BinderModule;
import com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController;
import com.renrilor.binder.android.telemetry.BinderTelemetryManager;
import com.renrilor.binder.android.util.NetworkConnectionReceiver;
import com.renrilor.core.eulaclient.EulaClientManager;

import dagger.ObjectGraph;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class BinderApplication extends Application {
    private static final String TAG = "BinderApplication";

    private ObjectGraph mObjectGraph;

    private Activity mCurrentActivity = null;
    /**
     * Volatile because the timer task writes it on the Timer's own thread while activities read it
     * on the main thread.
     */
    public volatile boolean wasInBackground;

    /**
     * The grace period of 3 s: a stopActivityTransitionTimer call within this time of the start
     * keeps wasInBackground false.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 3000L;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    @Inject
    protected SyncController mSyncController;

    @Inject
    protected ImportController _importController;

    @Inject
    protected NetworkConnectionReceiver _networkConnectionReceiver;

    @Inject
    protected BinderTelemetryManager _telemetryManager;

    @Inject
    protected GcmController mGcmController;

    @Inject
    protected UserContextStore mUserContextStore;

    @Inject
    protected AnnotationSyncController _annotationSyncController;

    @Inject
    protected LoginController _loginController;

    public boolean isWasInBackground() {
        return wasInBackground;
    }

    public void setWasInBackground(boolean mWasInBackground) {
        this.wasInBackground = mWasInBackground;
    }

    /**
     * Throws ClassCastException if the application context is not a BinderApplication.
     */
    public static BinderApplication get(Context context) {
        return (BinderApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before logging, the graph and the EULA client are set up.
        PRNGFixes.apply();

        AppLog.init(this);

        mObjectGraph = ObjectGraph.create(new BinderModule(this));
        // Fills every @Inject field below through the graph's adapter, so any field read before
        // this line is null.
        mObjectGraph.inject(this);

        try {
            EulaClientManager
                    .init(
                            this,
                            Config.Eula.HOST,
                            Config.Eula.APP_NAME,
                            appVersionComponents(),
                            getString(R.string.com_renrilor_binder_eula_id),
                            getString(R.string.com_renrilor_binder_eula_version),
                            getString(R.string.com_renrilor_binder_eula_text),
                            getString(R.string.com_renrilor_binder_eula_effective_date),
                            getResources().getConfiguration().locale.toString()
                    );
        }
        catch(PackageManager.NameNotFoundException nfex) {
            // A missing package entry only leaves the EULA client uninitialised, and startup
            // carries on.
            Log.e(TAG, "Unable to init EulaClientManager: " + nfex.getLocalizedMessage());
        }
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    /**
     * Example: versionName 1.8.0-rc2 has its hyphen at index 5, so 1.8.0 is kept and split into
     * {1, 8, 0}. A part that is not a plain integer makes parseInt throw NumberFormatException.
     */
    private int[] appVersionComponents() throws PackageManager.NameNotFoundException {
        final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        final int hyphenPosition = versionName.indexOf("-");
        final String mainVersion = hyphenPosition != -1 ?
                versionName.substring(0, hyphenPosition)
                : versionName;

        // Pattern.quote is needed because split takes a regex, in which a bare dot matches any
        // character.
        final String[] components = mainVersion.split(Pattern.quote("."));
        final int[] ret = new int[components.length];

        for(int i = 0; i < components.length; ++i) {
            ret[i] = Integer.parseInt(components[i]);
        }

        return ret;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Each call makes a new Timer. If stopActivityTransitionTimer is not called within 3000 ms,
     * the task sets wasInBackground to true.
     */
    public void startActivityTransitionTimer() {
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                BinderApplication.this.setWasInBackground(true);
            }
        };
        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * The null checks cover a stop with no earlier start, and the flag is cleared in either case.
     */
    public void stopActivityTransitionTimer() {
        if(mActivityTransitionTimerTask != null) {
            mActivityTransitionTimerTask.cancel();
        }
        if(mActivityTransitionTimer != null) {
            mActivityTransitionTimer.cancel();
        }
        this.setWasInBackground(false);
    }
}
