/*
 * Base for the app's activities. onCreate injects the fields from the application's object graph.
 * The resume and pause callbacks pair up bus registration, open and close events, the
 * application's transition timer and its current-activity reference. Each resume also refreshes
 * the supported mime types and the quota and checks Google Play Services. Fonts come from
 * Calligraphy through the wrapped base context.
 */
package com.renrilor.binder.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.event.OnOpenAndCloseActivity;
import com.renrilor.binder.android.importing.MimesManager;
import com.renrilor.binder.android.importing.QuotaManager;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import dagger.ObjectGraph;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    //Request codes for activity results
	public enum ActivityRequestCode {
        EulaSync,
        SelectImportFiles,
        SelectImportCollection,
        EditCollection,
        MoveCollection,
        MoveItems,
        LmsLogin,
        OnBoardingIntro,
        HelpHighlight
    }
    protected BinderApplication mApp;
	/**
	 * Application wide EventBus. Use this to pass information 
	 * between Activities and Fragments.
	 */
	@Inject ThreadAwareBus mBus;

    @Inject MimesManager mMimesManager;
    @Inject QuotaManager mQuotaManager; //used here to provide updateQuota() for all activities

    protected ObjectGraph mObjectGraph;

    /**
     * Orientation read on resume and reused for the close event in onPause, so both events for one
     * visible period report the same value.
     */
    private int originalOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        mApp = (BinderApplication)getApplication();
        CalligraphyConfig.initDefault("Regular.ttf");
        this.mObjectGraph = BinderApplication.get(this).getObjectGraph();
        // Until this line runs, mBus, mMimesManager and mQuotaManager are null, so subclasses must
        // call super.onCreate before using them.
        this.mObjectGraph.inject(this);
	}

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
        // Croutons queued for this activity are dropped so they are not shown on a destroyed
        // activity.
        Crouton.clearCroutonsForActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase, R.attr.fontPath));
    }

	@Override
	protected void onPause() {

        // Clearing comes before the close event and the timer start, so the application stops
        // reporting this activity as current as soon as pausing begins.
        clearReferences();
		super.onPause();

        mBus.post(new OnOpenAndCloseActivity(false, originalOrientation, this.getClass().getName()));
		// Unregistering here balances the register in onResume, so the activity receives bus
		// events only while it is resumed.
		mBus.unregister(this);
        ((BinderApplication)getApplication()).startActivityTransitionTimer();
	}

	@Override
	protected void onResume() {

		super.onResume();
		mBus.register(this);
        originalOrientation = getResources().getConfiguration().orientation;
        mBus.post(new OnOpenAndCloseActivity(true, originalOrientation, this.getClass().getName()));
        mMimesManager.checkRefreshSupportedMimeTypes();
        mQuotaManager.updateQuota();
        checkGooglePlayServices();
		((BinderApplication)getApplication()).stopActivityTransitionTimer();
        mApp.setCurrentActivity(this);
	}
    private void checkGooglePlayServices() {

		//Show Google Play Services error dialog if the services are unavailable; cancelling it closes the activity
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (errorCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
        }
    }

    public ObjectGraph getObjectGraph() {
        return this.mObjectGraph;
    }

    private void clearReferences(){
        // The reference is cleared only when it still points at this activity, so a later activity
        // that has already set itself as current is left in place.
        if(this.equals(mApp.getCurrentActivity()))
            mApp.setCurrentActivity(null);
    }
}
