/*
 * Shows one document, identified by the last path segment of the intent's data URI, and picks
 * which fragment fills frame_content. A CursorLoader reads the document's row. onLoadFinished
 * turns its state, expiry, connectivity and local-file presence into a message code, and
 * InnerHandler later calls the matching show method. Each show method goes through
 * replaceFragment, whose tag includes the guid so an identical screen is not replaced again. Bus
 * events from the download service and fragments call the same show methods. The title and
 * metadata fields are carried across recreation in the saved state instead of being queried again.
 */
package com.renrilor.binder.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnDelete;
import com.renrilor.binder.android.event.OnDocumentBackClick;
import com.renrilor.binder.android.event.OnDocumentError;
import com.renrilor.binder.android.event.OnDocumentLoad;
import com.renrilor.binder.android.event.OnDocumentRead;
import com.renrilor.binder.android.event.OnDocumentServerError;
import com.renrilor.binder.android.event.OnDocumentTimeOut;
import com.renrilor.binder.android.event.OnShowHighlightOnboarding;
import com.renrilor.binder.android.event.OnShowNoteOnboarding;
import com.renrilor.binder.android.event.OnShowOnboardingList;
import com.renrilor.binder.android.service.ContentDownloadService;
import com.renrilor.binder.android.ui.DocumentErrorFragment;
import com.renrilor.binder.android.ui.DocumentExpiredFragment;
import com.renrilor.binder.android.ui.DocumentLoadingFragment;
import com.renrilor.binder.android.ui.DocumentNotReadyFragment;
import com.renrilor.binder.android.ui.DocumentViewerFragment;
import com.renrilor.binder.android.ui.NetworkErrorFragment;
import com.renrilor.binder.android.ui.UnsupportedDocumentFragment;
import com.renrilor.binder.android.util.BinderCroutons;
import com.renrilor.binder.android.util.NetworkUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class DocumentActivity extends AuthenticatedActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String TAG = "DocumentActivity";

    /**
     * Column order matters: onLoadFinished reads these by index 0 to 4, so reordering or inserting
     * columns shifts every read.
     */
    public static final String[] PROJECTION = {
        "name",
        "transcode_state",
        "expiry",
        "size",
        "mime"
    };

    // Handler message codes selecting which fragment to show
    private static final int SHOW_DOCUMENT      = 0;
    private static final int SHOW_PROGRESS      = 1;
    private static final int SHOW_NOT_READY     = 2;
    private static final int SHOW_ERROR         = 3;
    private static final int SHOW_EXPIRED       = 4;
    private static final int SHOW_UNSUPPORTED   = 5;

    /**
     * Bundle keys for the restored fields. mGuid is not saved because init recomputes it from the
     * intent, and name is not saved either, only the title text.
     */
    private static final String KEY_TITLE   = "com.renrilor.binder.android.app.DocumentActivity.Title";
    private static final String KEY_STATE   = "com.renrilor.binder.android.app.DocumentActivity.State";
    private static final String KEY_EXPIRY  = "com.renrilor.binder.android.app.DocumentActivity.Expiry";
    private static final String KEY_SIZE    = "com.renrilor.binder.android.app.DocumentActivity.Size";
    private static final String KEY_MIME    = "com.renrilor.binder.android.app.DocumentActivity.Mime";

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive. It maps each SHOW_ code to one show method.
     */
    private static class InnerHandler extends Handler
    {
        private final WeakReference<DocumentActivity> mActivityRef;

        public InnerHandler(DocumentActivity activity)
        {
            mActivityRef = new WeakReference<DocumentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The reference is null once the activity has been collected, and the message is then
            // dropped.
            final DocumentActivity activity = mActivityRef.get();
            if(activity == null)
                return;

            switch (msg.what)
            {
            case SHOW_DOCUMENT:
                activity.showDocument();
                break;

            case SHOW_PROGRESS:
                activity.showProgress();
                break;

            case SHOW_NOT_READY:
                activity.showDocumentNotReady();
                break;

            case SHOW_ERROR:
                activity.showDocumentError();
                break;

            case SHOW_EXPIRED:
                activity.showDocumentExpired();
                break;

            case SHOW_UNSUPPORTED:
                activity.showUnsupportedDocument();
                break;

            // Unknown codes are ignored; SHOW_ERROR and the others all land in the cases above.
            default:
                break;
            }
        }
    }

    /**
     * Package-private so the inject adapter can assign it directly; it is only usable after
     * injection has run.
     */
    @Inject OfflineModeManager offlineManager;

    private Handler mHandler;

    private String mGuid;
    private int mState;
    private long mExpiry;
    private long mSizeInBytes;

    private String mimetype;
    private String name;

    /**
     * Local copy at mDirectory/<guid>.pdf. Whether it exists decides between opening the viewer
     * and starting a download.
     */
    private File mDocument;
    private TextView mTextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        ButterKnife.inject(this);

        // Created before the loader is started below, because onLoadFinished posts to this
        // handler.
        mHandler = new InnerHandler(this);

        final ActionBar actionBar = getSupportActionBar();
        // A custom single-line title view that ellipsizes in the middle, so both ends of a long
        // document name stay visible.
        mTextTitle = new TextView(this);
        mTextTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mTextTitle.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Title_Inverse);
        mTextTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTextTitle.setLines(1);
        mTextTitle.setMaxLines(1);
        mTextTitle.setSingleLine(true);

        final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT,
            Gravity.LEFT
        );

        // Shown instead of the default title, which is disabled on the next lines.
        actionBar.setCustomView(mTextTitle, layout);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must run before initLoader, because onCreateLoader binds mGuid as the query argument.
        init();

        // Onboarding runs only on a fresh start, not on recreation. Highlight onboarding comes
        // first via the intro activity, whose result is handled in onActivityResult; note
        // onboarding is offered only after highlight is complete.
        if(savedInstanceState == null) {
            if (!mOnBoardingSaveUtil.isHighlightOnboardingCompleted()) {
                startActivityForResult(new Intent(this, OnBoardingIntroActivity.class), ActivityRequestCode.OnBoardingIntro.ordinal());
            } else if (!mOnBoardingSaveUtil.isNoteOnboardingCompleted()) {
                notify(new OnShowNoteOnboarding());
            }
        }

        if(savedInstanceState != null)
        {
            final CharSequence title = savedInstanceState.getCharSequence(KEY_TITLE, null);

            if(!TextUtils.isEmpty(title))
                mTextTitle.setText(title);

            // Missing keys fall back to 0 (state ready, no expiry, size 0).
            mState = savedInstanceState.getInt(KEY_STATE, 0);
            mExpiry = savedInstanceState.getLong(KEY_EXPIRY, 0);
            mSizeInBytes = savedInstanceState.getLong(KEY_SIZE, 0);
            mimetype = savedInstanceState.getString(KEY_MIME);

        }
        else
        {
            // Loader id 0 is used throughout; restartLoader in onNewIntent reuses it. On restore
            // the loader is not started and the bundle values are used instead.
            getSupportLoaderManager().initLoader(0, null, DocumentActivity.this);
        }
    }

    private void init()
    {
        // Assumes the intent carries a data URI; a URI ending in /abc gives guid abc and file
        // abc.pdf.
        mGuid = getIntent().getData().getLastPathSegment();
        mDocument = new File(mDirectory, mGuid + ".pdf");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so init reads the new document's URI rather than the old one.
        setIntent(intent);

        init();

        // Restart rather than init, because the selection argument changed and the old cursor
        // belongs to the previous guid.
        getSupportLoaderManager().restartLoader(0, null, this);

        // Shows something immediately, before the restarted query returns; showProgress also
        // starts the download.
        if (mDocument.exists())
            showDocument();
        else
            showProgress();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Picks up a file that finished downloading while the activity was paused.
        if (mDocument.exists())
            showDocument();

        mBus.post(new OnDocumentRead(mGuid, true));
        mBus.post(new OnDocumentLoad(true));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Drops every pending show message, so no fragment switch from an earlier load result runs
        // after pausing.
        mHandler.removeCallbacksAndMessages(null);
        mBus.post(new OnDocumentRead(mGuid, false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_annotations_help:
                notify(new OnShowOnboardingList());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends the visible title text, which may differ from name after a restore.
        mBus.post(new OnDocumentBackClick(mTextTitle.getText().toString()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(KEY_TITLE, mTextTitle.getText());
        outState.putInt(KEY_STATE, mState);
        outState.putLong(KEY_EXPIRY, mExpiry);
        outState.putLong(KEY_SIZE, mSizeInBytes);
        outState.putString(KEY_MIME, mimetype);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return new CursorLoader(
            this,
            Provider.URI_DOCUMENTS,
            PROJECTION,
            "guid = ?",
            new String[]{ mGuid },
            null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // No matching row means the document is gone, so the activity closes below.
        if(data.moveToFirst())
        {
            name = data.getString(0);
            mState = data.getInt(1);
            mExpiry = data.getLong(2);
            mSizeInBytes = data.getLong(3);
            mimetype = data.getString(4);

            mTextTitle.setText(name);

            // transcode_state above 0 means not ready and below 0 means error. Only 0 continues on
            // to the expiry check; expiry is in seconds since the epoch, 0 for none.
            if (mState > 0)
                mHandler.sendEmptyMessage(SHOW_NOT_READY);
            else if (mState < 0)
                mHandler.sendEmptyMessage(SHOW_ERROR);
            else if (mExpiry == 0 || mExpiry > System.currentTimeMillis() / 1000)
            {
                // Offline with no local copy and a PDF mimetype sends no message, so whatever
                // fragment is showing stays.
                if (offlineManager.isOffline())
                {
                    //When we are offline, show a local copy if there is one, otherwise report non-pdf documents as unsupported
                    if (mDocument.exists())
                        mHandler.sendEmptyMessage(SHOW_DOCUMENT);
                    else if (!mimetype.equalsIgnoreCase("application/pdf"))
                        mHandler.sendEmptyMessage(SHOW_UNSUPPORTED);
                }
                else
                {
                    // Online without a local copy goes to SHOW_PROGRESS, which also starts
                    // ContentDownloadService.
                    if (mDocument.exists())
                        mHandler.sendEmptyMessage(SHOW_DOCUMENT);
                    else
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
            }
            else
                mHandler.sendEmptyMessage(SHOW_EXPIRED);
        }
        else
        {
            Log.d(TAG, "Document not found!");

            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    protected void onActivityResult(int requestCodeInt, int resultCode, Intent data) {
        // Request codes started here are ActivityRequestCode ordinals, so the code is mapped back
        // by index into values().
        final ActivityRequestCode requestCode = ActivityRequestCode.values()[requestCodeInt];
        // Any other request code falls through with no action.
        switch (requestCode) {
            case OnBoardingIntro:
                if (resultCode == RESULT_OK) {
                    notify(new OnShowHighlightOnboarding());
                }
                break;
            case HelpHighlight:
                if (resultCode == RESULT_OK) {
                    notify(new OnShowOnboardingList());
                }
                break;
        }
    }

    private void showDocument()
    {
        replaceFragment(DocumentViewerFragment.newInstance(mGuid), "Document:" + mGuid);
    }

    private void showDocumentNotReady()
    {
        replaceFragment(new DocumentNotReadyFragment(), "NotReady:" + mGuid);
    }

    private void showDocumentError()
    {
        replaceFragment(DocumentErrorFragment.newInstance(mGuid), "Error:" + mGuid);
    }

    private void showDocumentExpired()
    {
        replaceFragment(DocumentExpiredFragment.newInstance(mGuid, mExpiry, mSizeInBytes), "Expired:" + mGuid);
    }

    private void showRetry()
    {
        replaceFragment(new NetworkErrorFragment(), "Retry:" + mGuid);
    }

    private void showProgress()
    {
        replaceFragment(DocumentLoadingFragment.newInstance(mGuid), "Progress:" + mGuid);

        //Kick off a service to download the document
        final Intent download = new Intent(this, ContentDownloadService.class);
        // The service finds the document by this extra; it later reports back through
        // OnDocumentReady or OnDocumentError bus events.
        download.putExtra("DocumentGuid", mGuid);
        startService(download);
    }

    private void showUnsupportedDocument()
    {
        // The tag has a space after the colon; tags are compared exactly in replaceFragment.
        replaceFragment(UnsupportedDocumentFragment.newInstance(mGuid, name, mimetype), "Unsupported: " + mGuid);
    }

    /**
     * Skips the transaction when the fragment in frame_content already has this tag, e.g. an
     * active tag "Progress:abc" against a new "Document:abc" replaces it, but a second
     * "Document:abc" does nothing. While finishing, it only replaces when no fragment is present.
     */
    private void replaceFragment(Fragment fragment, String tag)
    {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment active = fragmentManager.findFragmentById(R.id.frame_content);

        //No need to replace if it's already showing
        if(active == null || (!tag.equals(active.getTag()) && !isFinishing()))
        {
            fragmentManager
                .beginTransaction()
                .replace(R.id.frame_content, fragment, tag)
                .commitAllowingStateLoss();
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void notify(OnShowHighlightOnboarding event) {
        // The RESULT_OK return is handled in onActivityResult, which then offers the onboarding
        // list.
        this.startActivityForResult(new Intent(this, HelpHighlightActivity.class), ActivityRequestCode.HelpHighlight.ordinal());
    }
    @Subscribe
    @SuppressWarnings("unused")
    public void notify(OnShowNoteOnboarding event) {
        this.startActivity(new Intent(this, HelpNoteActivity.class));
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void notify(OnShowOnboardingList event) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Binder_AlertDialog);
        dialogBuilder.setTitle(getString(R.string.action_annotations_help));
        final DocumentActivity activity = this;
        // Item 0 is the highlight tutorial and item 1 the note tutorial; the handlers are called
        // directly, not posted on the bus.
        dialogBuilder.setItems(new CharSequence[]{getString(R.string.onboarding_highlight_tutorial), getString(R.string.onboarding_note_tutorial)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        activity.notify(new OnShowHighlightOnboarding());
                        break;
                    case 1:
                        activity.notify(new OnShowNoteOnboarding());
                        break;
                    default:
                        break;
                }
            }
        });
        dialogBuilder.create().show();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void notify(ContentDownloadService.OnDocumentReady event)
    {
        // Events for other documents are ignored; the same guid check applies to the other event
        // handlers below.
        if(event.guid.equals(mGuid))
            showDocument();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void notify(OnDocumentError event)
    {
        // A retryable error shows NetworkErrorFragment, whose OnRetry event comes back to the
        // handler below; otherwise it shows the error fragment.
        if(event.guid.equals(mGuid) && event.retry)
            showRetry();
        else if(event.guid.equals(mGuid))
            showDocumentError();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void notify(OnDelete event)
    {
        // Closes if any guid in the delete batch matches the open document.
        for (String guid : event.guids) {
            if(mGuid.equals(guid)) {
                finish();
                return;
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void notify(OnDocumentTimeOut event)
    {
        // Timeouts and server errors both show the not-ready screen rather than the error screen.
        if(event.guid.equals(mGuid))
            showDocumentNotReady();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void notify(OnDocumentServerError event)
    {
        if(event.guid.equals(mGuid))
            showDocumentNotReady();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void notify(NetworkErrorFragment.OnRetry event)
    {
        // Retries only with a connection; otherwise an alert crouton is shown and the current
        // fragment stays.
        if(NetworkUtils.isNetworkConnected(this))
            showProgress();
        else
            BinderCroutons.showCrouton(this, getString(R.string.error_network), BinderCroutons.Type.Alert);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_annotations_help item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
