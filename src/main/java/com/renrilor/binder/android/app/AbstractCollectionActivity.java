/*
 * Base screen for collection views. It reads the collection's guid and name from the launching
 * intent, listens on the event bus while resumed, and turns bus events into other screens or
 * croutons. Edit and move requests start activities for a result using ActivityRequestCode
 * ordinals, and onActivityResult turns the replies into messages or an OnMove event. The guids
 * being moved are remembered from request to reply and kept in the saved state, while subclasses
 * decide through viewCollectionOnCreate whether a newly created collection is opened.
 */
package com.renrilor.binder.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.controller.SyncController;
import com.renrilor.binder.android.event.OnDeleteComplete;
import com.renrilor.binder.android.event.OnEditCollection;
import com.renrilor.binder.android.event.OnImportDocument;
import com.renrilor.binder.android.event.OnMove;
import com.renrilor.binder.android.event.OnMoveRequested;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.event.OnViewCollection;
import com.renrilor.binder.android.event.OnViewDocumentNotReady;
import com.renrilor.binder.android.util.BinderCroutons;
import com.renrilor.binder.android.util.DeleteText;
import com.squareup.otto.Subscribe;
import com.squareup.phrase.Phrase;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import javax.inject.Inject;

public abstract class AbstractCollectionActivity extends AuthenticatedActivity {

    /**
     * Display time of 7 s for the moved crouton, set on its Configuration in showMovedCrouton.
     */
    private static final int CROUTON_DURATION_MOVE = 7000; /* millisecond */

    /**
     * Intent extra keys read in onCreate and written by openCollection and
     * handleResultEditCollection.
     */
    public static final String KEY_COLLECTION_NAME = "CollectionActivity.CollectionName";
    public static final String KEY_COLLECTION_GUID = "CollectionActivity.CollectionGuid";

    protected String mName;
    protected String mGuid;

    @Inject
    SyncController mSyncController;

    private EventHandler mEventHandler;

    /**
     * Set by an OnMoveRequested event and read when the MoveItems or MoveCollection reply arrives.
     * It is kept in the instance state so a recreated activity still knows what was being moved.
     */
    private String[] mMovingContentGuids;
    private static final String STATE_MOVING_CONTENT_GUIDS = "CollectionActivity.MovingContentGuids";

    /**
     * Built once in onCreate, and each use puts the current name before format.
     */
    private Phrase mPhraseCreate;
    private Phrase mPhraseUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mGuid = intent.getStringExtra(KEY_COLLECTION_GUID);
        mName = intent.getStringExtra(KEY_COLLECTION_NAME);

        mEventHandler = new EventHandler();

        mPhraseCreate = Phrase.from(this, R.string.collection_created);
        mPhraseUpdate = Phrase.from(this, R.string.collection_updated);

        // On a fresh start the array stays null until a move is requested.
        if(savedInstanceState != null) {
            mMovingContentGuids = savedInstanceState.getStringArray(STATE_MOVING_CONTENT_GUIDS);
        }

        // A missing or empty name falls back to the top-level label.
        if (TextUtils.isEmpty(mName)) {
            mName = getString(R.string.select_collection_top_level);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putStringArray(STATE_MOVING_CONTENT_GUIDS, mMovingContentGuids);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so events posted while the activity is paused
        // reach no handler here.
        mBus.unregister(mEventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBus.register(mEventHandler);

        // Asks for a sync on each resume unless one is already running.
        if (!mSyncController.isSyncing()) {
            mBus.post(new OnSyncRequested(false));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are ActivityRequestCode ordinals. Codes beyond the enum, such as those
        // FragmentActivity gives a fragment's requests (EulaCheckFragment's), go to super, which
        // hands them to the fragment.
        if (requestCode >= ActivityRequestCode.values().length) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Example: a request started with ActivityRequestCode.EditCollection.ordinal() maps back
        // to EditCollection here. Enum values not listed fall out of the switch without action.
        switch (ActivityRequestCode.values()[requestCode]) {
            case EditCollection:
                handleResultEditCollection(resultCode, data);
                break;
            case MoveCollection:
            case MoveItems:
                // A cancelled selection posts no move and shows nothing.
                if (resultCode == Activity.RESULT_OK) {
                    SelectCollectionActivity.Result result = new SelectCollectionActivity.Result(data);
                    // Uses the guids stored when the move was requested, with the collection the
                    // user picked as the destination.
                    mBus.post(new OnMove(mMovingContentGuids, result.collectionGuid));
                    showMovedCrouton(result);
                }
                break;
        }

        // Also runs for the handled codes, after they are processed.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success the reply data is read without a null check. On failure it may be null, and
     * error_collection_not_created is then the fallback message.
     */
    private void handleResultEditCollection(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            boolean isEdit = data.getBooleanExtra("EditCollectionActivity.IsEdit", false);
            String guid = data.getStringExtra("EditCollectionActivity.Guid");
            String name = data.getStringExtra("EditCollectionActivty.Name");
            // A new collection either opens at once or only gets a confirmation, as the subclass
            // chooses, while an edit always confirms with the update text.
            if(!isEdit) {
                if(viewCollectionOnCreate()) {
                    Intent viewTopLevelCollectionGUI = new Intent(this, CollectionActivity.class);
                    viewTopLevelCollectionGUI.putExtra(KEY_COLLECTION_GUID, guid);
                    viewTopLevelCollectionGUI.putExtra(KEY_COLLECTION_NAME, name);
                    startActivity(viewTopLevelCollectionGUI);
                } else {
                    CharSequence text = mPhraseCreate.put("name", name).format();
                    BinderCroutons.showCrouton(this, text, BinderCroutons.Type.Confirm);
                }
            } else {
                CharSequence text = mPhraseUpdate.put("name", name).format();
                BinderCroutons.showCrouton(this, text, BinderCroutons.Type.Confirm);
            }
        } else {
            // The message extra lets the edit screen name the failure, and without data or that
            // extra the generic not-created text is shown.
            int messageId = data != null ? data.getIntExtra("EditCollectionActivity.Message", R.string.error_collection_not_created) : R.string.error_collection_not_created;
            BinderCroutons.showCrouton(this, getString(messageId), BinderCroutons.Type.Alert);
        }
    }

    private void showMovedCrouton(final SelectCollectionActivity.Result result) {
        // The crouton is built and shown 350 ms later on a Handler tied to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View croutonView = getLayoutInflater().inflate(R.layout.crouton_moved, null);
                final Crouton crouton = Crouton.make(AbstractCollectionActivity.this, croutonView);

                CharSequence text = Phrase
                        .from(getText(R.string.crouton_moved))
                        .put("collection_name", result.collectionName)
                        .format();

                TextView textMovedTo = (TextView) croutonView.findViewById(R.id.crouton_text_moved_to);
                textMovedTo.setText(text);

                View textTakeMeThere = croutonView.findViewById(R.id.crouton_text_take_me_there);
                // The link posts OnViewCollection, which EventHandler turns into openCollection
                // while it is registered, and then dismisses the crouton.
                textTakeMeThere.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBus.post(new OnViewCollection(result.collectionGuid, result.collectionName));
                        crouton.cancel();
                    }
                });

                Configuration.Builder builder = new Configuration.Builder();
                builder.setDuration(CROUTON_DURATION_MOVE);
                crouton.setConfiguration(builder.build());

                crouton.show();
            }
        }, 350L);
    }

    /**
     * Called for each OnViewCollection event, and subclasses may override how a collection is
     * opened.
     */
    protected void openCollection(OnViewCollection event) {
        Intent intent = new Intent(this, CollectionActivity.class);
        intent.putExtra(KEY_COLLECTION_GUID, event.guid);
        intent.putExtra(KEY_COLLECTION_NAME, event.name);
        startActivity(intent);
    }

    /**
     * True opens a newly created collection, and false shows a confirmation crouton instead.
     */
    protected abstract boolean viewCollectionOnCreate();

    /**
     * A separate object so that onResume and onPause can register and unregister it with the bus.
     * Otto picks the notify overload that matches each event's type.
     */
    class EventHandler {

        @Subscribe
        public void notify(OnViewCollection event) {
            AbstractCollectionActivity.this.openCollection(event);
        }

        @Subscribe
        public void notify(OnEditCollection event) {
            Intent intent = new Intent(AbstractCollectionActivity.this, EditCollectionActivity.class);
            intent.putExtra("EditCollectionActivity.Guid", event.guid);
            intent.putExtra("EditCollectionActivity.Parent", event.parentGuid);
            // The ordinal request code comes back to onActivityResult and is routed to
            // handleResultEditCollection.
            startActivityForResult(intent, ActivityRequestCode.EditCollection.ordinal());
        }

        @Subscribe
        public void notify(OnMoveRequested event) {
            // Stored before the selection screen starts, because onActivityResult reads only the
            // destination from the reply.
            mMovingContentGuids = event.getContentGuids();

            String[] guids = event.getContentGuids();
            String[] names = event.getCollectionNames();

            Intent intent = new Intent(AbstractCollectionActivity.this, SelectCollectionActivity.class);
            Bundle extras = SelectCollectionActivity.createExtras(event.currentParentCollectionGuid, guids, names, 0);
            intent.putExtras(extras);
            startActivityForResult(intent, ActivityRequestCode.MoveItems.ordinal());
        }

        @Subscribe
        public void notify(OnImportDocument event) {
            Intent importIntent = new Intent(AbstractCollectionActivity.this, ImportChoiceActivity.class);
            importIntent.putExtras(ImportChoiceActivity.createExtras(event.initialCollectionGuid));
            startActivity(importIntent);
        }

        @Subscribe
        public void notify(OnDeleteComplete event) {
            // Three outcomes: a failure shows an alert, a delete that included purchased content
            // shows an info note, and otherwise the text counts the top-level collections and
            // documents removed.
            CharSequence text;
            BinderCroutons.Type type;
            if (event.success) {
                if (event.isHasPurchasedContent()) {
                    text = getText(R.string.crouton_delete_ebook);
                    type = BinderCroutons.Type.Info;
                } else {
                    text = DeleteText.crouton(AbstractCollectionActivity.this, event.getTopLevelCollectionCount(), event.getTopLevelDocumentCount());
                    type = BinderCroutons.Type.Confirm;
                }
            } else {
                text = AbstractCollectionActivity.this.getString(R.string.crouton_delete_error);
                type = BinderCroutons.Type.Alert;
            }
            BinderCroutons.showCrouton(AbstractCollectionActivity.this, text, type);
        }

        @Subscribe
        public void notify(OnViewDocumentNotReady event) {
            // The document state carries its own message resource id.
            CharSequence text = AbstractCollectionActivity.this.getString(event.documentState.croutonTextResId);
            BinderCroutons.showCrouton(AbstractCollectionActivity.this, text, BinderCroutons.Type.Alert);
        }
    }
}
