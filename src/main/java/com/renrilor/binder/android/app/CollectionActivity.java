package com.renrilor.binder.android.app;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnDelete;
import com.renrilor.binder.android.event.OnViewCollection;
import com.renrilor.binder.android.event.OnViewDocument;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.ui.ContentListFragment;
import com.renrilor.binder.android.ui.dialog.DownloadDocumentsDialog;
import com.renrilor.binder.android.ui.headless.EulaCheckFragment;
import com.renrilor.binder.android.util.FilesUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

/**
 * Displays the contents of a collection.
 * 
 * The root collection is displayed as the contents of Binder, and tracks which collections
 * were clicked on as the activity is forward or backward in the collection hierarchy.
 * As we traverse the hierarchy collections are pushed and popped from the
 * FragmentManager's backstack as ui transactions.
 */
public class CollectionActivity extends AbstractCollectionActivity implements FragmentManager.OnBackStackChangedListener {

    //Log tag
    private static final String TAG = "CollectionActivity";

    //Root collection of binder.
    private static final String ROOT_COLLECTION = "Root";

    //Tag for up navigation state.
    private static final String KEY_UP_ENABLED = "CollectionActivity.IsUpEnabled";

    //Request code for settings page
    private static final int CODE_SETTINGS = 1;

	/**
	 * Base directory for all of the Binder documents.
	 */
	@ForConfig("DocumentDirectory")
	@Inject File docDirectory;

    @Inject OfflineModeManager offlineManager;


	private boolean mIsUpEnabled;

    private List<String> unsynchedFiles;

    @Override
    protected boolean viewCollectionOnCreate() {return false;}

	/**
	 * Sets the main content view to activity_collection, which is a container that
	 * hosts nested fragments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		/*
		 * Add EulaCheckFragment which checks to see if we are up to date with
		 * the lms EULA.
		 */
		if (fm.findFragmentByTag(EulaCheckFragment.FRAGMENT_TAG) == null) {

			fm.beginTransaction()
					.add(new EulaCheckFragment(), EulaCheckFragment.FRAGMENT_TAG)
					.commit();
		}

		setContentView(R.layout.activity_collection);

		FragmentManager contentFm = getSupportFragmentManager();
		/*
		 * Need to detect back stack changes so we can disable up navigation
		 * once we are back at the root.
		 */
		contentFm.addOnBackStackChangedListener(this);

		/*
		 * Create our nav container if it is missing.
		 */
		Fragment collectionFragment = contentFm.findFragmentById(R.id.frame_content);

		// Runs only on a fresh start. After recreation the restored fragment and back stack are
		// kept as they were.
		if (collectionFragment == null) {

			/*
			 * Create a ContentListFragment and display it. This is the root of the collection
			 * hierarchy.
			 */
			collectionFragment = ContentListFragment.newInstance(mGuid, mName);
			// The root is added without addToBackStack, so popping the back stack can never remove
			// it.
			contentFm.beginTransaction().add(R.id.frame_content, collectionFragment, ROOT_COLLECTION).commit();

			/*
			 * Make sure that we disable navigation if we are at the root of the hierarchy.
			 */
			enableUpNavigation(false);
		
			Log.d(TAG, "count: " + contentFm.getBackStackEntryCount());
		}

        // Needed because the branch above is skipped on recreation; the saved flag restores the up
        // button for a nested collection.
        if(savedInstanceState != null)
            enableUpNavigation(savedInstanceState.getBoolean(KEY_UP_ENABLED));

		/*
		 * Set the title of the Actionbar to the name of the collection.
		 */
		setTitle(mName);
		actionBarEllipsizeMiddle();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Recomputed each time the menu is built. The delete action below acts on this snapshot.
        unsynchedFiles = FilesUtils.getUnsunchedFiles(docDirectory, getContentResolver());

        getMenuInflater().inflate(R.menu.settings, menu);
        menu.findItem(R.id.action_download).setVisible(!offlineManager.isOffline());
        // Delete is offered only while offline and only when at least one unsynched file exists.
        menu.findItem(R.id.action_delete).setVisible(offlineManager.isOffline() && unsynchedFiles.size() > 0);

        return super.onCreateOptionsMenu(menu);
    }

	private void actionBarEllipsizeMiddle(){
		// Looks up the platform's action bar title view by name. The view may not exist, which the
		// null check below allows for.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView actionBarTextView = (TextView)getWindow().findViewById(titleId);
		if(actionBarTextView != null){
			actionBarTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                FragmentManager fm = getSupportFragmentManager();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the
                // root in one step.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                enableUpNavigation(false);
                return true;
            case R.id.action_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), CODE_SETTINGS);
                return true;
            case R.id.action_download:
                FirebaseAnalytics.getInstance(this).logEvent("DOWNLOAD_ALL_DOCUMENTS", null);
                new DownloadDocumentsDialog().show(getSupportFragmentManager(), "DownloadAll");
                return true;
            case R.id.action_delete:
                String[] toDelete = unsynchedFiles.toArray(new String[0]);
                // The range 0 to length covers every unsynched file, for example 0..3 for three
                // files.
                mBus.post(new OnDelete(toDelete, 0, toDelete.length));
                // Rebuilding the menu refreshes unsynchedFiles and the visibility of the delete
                // item.
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_UP_ENABLED, mIsUpEnabled);
    }

	@Subscribe
	public void notify(OnViewDocument event){

		final String guid = event.guid;
		// The Handler binds to the calling thread's looper, so showDocument runs after the bus has
		// finished dispatching.
		Handler handle = new Handler();

		/*
		 * Start the document viewer after the bus has delivered the event.
		 */
		handle.post(new Runnable(){

			@Override
			public void run(){
				showDocument(guid);
			}
		});
	}

	private void showDocument(String guid){

		/*
		 * Builds the content uri of the local document identified by its guid.
		 */
		Uri documentUri = Provider.URI_DOCUMENTS.buildUpon().appendPath(guid).build();

		((BinderApplication)getApplication()).stopActivityTransitionTimer();

		Intent intent = new Intent(Intent.ACTION_VIEW);

		/*
		 * Custom document mime type.
		 */
		intent.setDataAndType(documentUri, "vnd.android.cursor.item/com.d2l.binder.document");

		startActivity(intent);

	}

	@Override
	protected void openCollection(OnViewCollection event) {
		/*
		 * Enables up navigation for the collection we are opening.
		 */
		if(!mIsUpEnabled)
			enableUpNavigation(true);

		/*
		 * Uses a fancy slide animation when changing collections. The elements are
		 * swapped out as we slide from the right, off the screen.
		 */
		ContentListFragment fragment = ContentListFragment.newInstance(event.guid, event.name);
		// Each opened collection replaces the frame and is pushed under its guid. Back pops it and
		// plays the second animation pair in reverse.
		getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, //Two pairs
								 R.animator.slide_in_left, R.animator.slide_out_right)
			.replace(R.id.frame_content, fragment, event.guid)
			.addToBackStack(event.guid)
			.commit();
	}

	@Override
	public void onBackStackChanged() {
		// A count below 1 means only the root is showing, which has nowhere to go up to.
		if(getSupportFragmentManager().getBackStackEntryCount() < 1)
			enableUpNavigation(false);
	}

	private void enableUpNavigation(boolean isUpEnabled){
		getSupportActionBar().setHomeButtonEnabled(isUpEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(isUpEnabled);
		mIsUpEnabled = isUpEnabled;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A settings result other than RESULT_OK is dropped without reaching super. Results for
        // other request codes are passed on.
        if(requestCode == CODE_SETTINGS && resultCode == RESULT_OK){ //Check if need to refresh
            // Restarts with this activity's own intent. The zero transitions around finish
            // suppress the animation, so the rebuild is not visible.
            if(intent.getBooleanExtra("SettingsActivity.OfflineSwitch", false)) { //Refresh by recreating
                Intent wipeIntent = getIntent();
                wipeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                finish();
                overridePendingTransition(0, 0);
                startActivity(wipeIntent);
            }
        }
        else //Any other activities
            super.onActivityResult(requestCode, resultCode, intent);
    }

}
