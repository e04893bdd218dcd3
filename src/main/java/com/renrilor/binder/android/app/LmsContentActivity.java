package com.renrilor.binder.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.importing.SourceFile;
import com.renrilor.binder.android.importing.events.EnrollmentSelectedEvent;
import com.renrilor.binder.android.importing.events.TopicsSelectedEvent;
import com.renrilor.binder.android.ui.EnrollmentsFragment;
import com.renrilor.binder.android.ui.TableOfContentsFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses the content of the signed-in LMS account: the user's courses (EnrollmentsFragment), then
 * the modules and topics of the chosen course (TableOfContentsFragment). The chosen file topics go
 * to ImportActivity for the collection, as files from the device do.
 */
public class LmsContentActivity extends AuthenticatedActivity {

    private static final String TAG = LmsContentActivity.class.getName();
    private static final String EXTRA_COLLECTION_GUID = TAG + ".EXTRA_COLLECTION_GUID";

    /**
     * Guid of the collection that the import goes into; null for the top level.
     */
    private String mCollectionGuid;

    public static Bundle createExtras(String collectionGuid) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_COLLECTION_GUID, collectionGuid);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCollectionGuid = getIntent().getStringExtra(EXTRA_COLLECTION_GUID);
        setContentView(R.layout.activity_lms_content);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_lms_content, new EnrollmentsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The table of contents shows home as up: it goes back as the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The table of contents first drops its selection, then climbs its modules; only then does
        // back return to the courses.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_lms_content);
        if (current instanceof TableOfContentsFragment && ((TableOfContentsFragment) current).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onEnrollmentSelected(EnrollmentSelectedEvent event) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_lms_content, TableOfContentsFragment.createInstance(event.orgUnitId, event.orgUnitName))
                .addToBackStack(null)
                .commit();
    }

    /**
     * The topics' details are fetched: ImportActivity takes the files from here, and
     * ImportController copies and uploads them once the user confirms.
     */
    @Subscribe
    public void onTopicsSelected(TopicsSelectedEvent event) {
        ArrayList<SourceFile> sourceFiles = new ArrayList<>(Arrays.asList(event.getSourceFiles()));
        Intent intent = new Intent(this, ImportActivity.class);
        intent.putExtras(ImportActivity.createExtras(sourceFiles, mCollectionGuid));
        startActivity(intent);
        finish();
    }
}
