package com.renrilor.binder.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.importing.events.OnChooseAndroidImport;
import com.renrilor.binder.android.importing.events.OnValidLmsHostEntered;
import com.renrilor.binder.android.importing.events.StoredLmsAccountSelectedEvent;
import com.renrilor.binder.android.ui.ImportChoiceFragment;
import com.squareup.otto.Subscribe;

/**
 * Lets the user pick where to import documents from into a collection: from the device, or from
 * an LMS. Hosts ImportChoiceFragment.
 */
public class ImportChoiceActivity extends AuthenticatedActivity {

    private static final String TAG = ImportChoiceActivity.class.getName();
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
        setContentView(R.layout.activity_import_choice);

        // After recreation the FragmentManager has restored the fragment already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_import_choice, new ImportChoiceFragment())
                    .commit();
        }
    }

    /**
     * Import from the device: ImportActivity opens the system file picker for the collection.
     */
    @Subscribe
    public void onChooseAndroidImport(OnChooseAndroidImport event) {
        Intent intent = new Intent(this, ImportActivity.class);
        intent.putExtras(ImportActivity.createExtras(mCollectionGuid));
        startActivity(intent);
        finish();
    }

    /**
     * Import from an LMS whose host was validated: sign in to it first (LmsLoginActivity).
     */
    @Subscribe
    public void onValidLmsHostEntered(OnValidLmsHostEntered event) {
        Intent intent = new Intent(this, LmsLoginActivity.class);
        intent.putExtras(LmsLoginActivity.createExtras(event.lmsHost));
        startActivityForResult(intent, ActivityRequestCode.LmsLogin.ordinal());
    }

    /**
     * Import from the LMS account stored at an earlier sign-in.
     */
    @Subscribe
    public void onStoredLmsAccountSelected(StoredLmsAccountSelectedEvent event) {
        showLmsContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRequestCode.LmsLogin.ordinal() && resultCode == Activity.RESULT_OK) {
            showLmsContent();
        }
    }

    private void showLmsContent() {
        Intent intent = new Intent(this, LmsContentActivity.class);
        intent.putExtras(LmsContentActivity.createExtras(mCollectionGuid));
        startActivity(intent);
        finish();
    }
}
