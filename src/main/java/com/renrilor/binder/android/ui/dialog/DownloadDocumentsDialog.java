/*
 * Lists the documents that still lack a local copy and waits for each download to end. On first
 * creation it collects the missing guids, starts one service request per guid and records the
 * total. Each ready, error, server-error or time-out event for a listed guid removes that guid,
 * counts it if it failed, and redraws the progress. mPending, mTotal and mFailed survive
 * recreation through the saved-instance bundle. When no guid is left, finish shows a summary
 * crouton and closes the dialog.
 */
package com.renrilor.binder.android.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnDocumentError;
import com.renrilor.binder.android.event.OnDocumentServerError;
import com.renrilor.binder.android.event.OnDocumentTimeOut;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.service.ContentDownloadService;
import com.renrilor.binder.android.util.BinderCroutons;
import com.squareup.otto.Subscribe;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Downloads to the device every document that the server has ready and that isn't on the device
 * yet, one ContentDownloadService request each, and shows how far it has got. It closes once every
 * download has ended and tells how many arrived or failed.
 */
public class DownloadDocumentsDialog extends BaseDialogFragment {

    /**
     * Bundle keys for the three counters; onSaveInstanceState writes them and onActivityCreated
     * reads them back when the dialog is recreated.
     */
    private static final String KEY_PENDING = "DownloadDocumentsDialog.Pending";
    private static final String KEY_TOTAL = "DownloadDocumentsDialog.Total";
    private static final String KEY_FAILED = "DownloadDocumentsDialog.Failed";

    @Inject @ForConfig("DocumentDirectory") File mDirectory;

    private ProgressBar mProgressBar;
    private TextView mProgressText;

    /** Guids whose download hasn't ended yet. */
    private ArrayList<String> mPending = new ArrayList<>();
    /**
     * Number of downloads asked for at first creation. It never changes afterwards, so mTotal
     * minus mPending.size() is the count that has ended.
     */
    private int mTotal;
    /**
     * Failed downloads among those that have ended; only the final message uses it.
     */
    private int mFailed;
    /** Set when the downloads were asked for just now, so the first resume has nothing to catch up on. */
    private boolean mJustStarted;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.dialog_download_documents_title);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_documents, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.download_documents_progress_bar);
        mProgressText = (TextView) view.findViewById(R.id.download_documents_progress_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A recreated dialog restores its counters instead of starting the downloads a second
        // time.
        if (savedInstanceState != null) {
            mPending = savedInstanceState.getStringArrayList(KEY_PENDING);
            mTotal = savedInstanceState.getInt(KEY_TOTAL);
            mFailed = savedInstanceState.getInt(KEY_FAILED);
        } else {
            mPending = findMissingDocuments();
            mTotal = mPending.size();
            // Stops the onResume that follows from rechecking files and sending every request
            // again.
            mJustStarted = true;
            for (String guid : mPending) {
                Intent intent = new Intent(getActivity(), ContentDownloadService.class);
                intent.putExtra(ContentDownloadService.DOCUMENT_GUID, guid);
                getActivity().startService(intent);
            }
        }
        // With zero documents the bar shows 0 of a maximum of 1. onResume then finds mPending
        // empty and closes with the nothing-to-download message.
        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mJustStarted) {
            mJustStarted = false;
        } else {
            // End events sent while this dialog was away were missed: documents now on the device
            // are done, the rest are asked for again so that their end is heard.
            for (int i = mPending.size() - 1; i >= 0; i--) {
                // Files are matched by the name guid.pdf, the same rule findMissingDocuments uses.
                if (new File(mDirectory, mPending.get(i) + ".pdf").exists()) {
                    mPending.remove(i);
                }
            }
            for (String guid : mPending) {
                Intent intent = new Intent(getActivity(), ContentDownloadService.class);
                intent.putExtra(ContentDownloadService.DOCUMENT_GUID, guid);
                getActivity().startService(intent);
            }
            showProgress();
        }
        // Downloads that ended while this dialog was away leave nothing to wait for.
        if (mPending.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putStringArrayList takes an ArrayList, so mPending keeps that type.
        outState.putStringArrayList(KEY_PENDING, mPending);
        outState.putInt(KEY_TOTAL, mTotal);
        outState.putInt(KEY_FAILED, mFailed);
    }

    /**
     * The documents the server has finished preparing (transcode state Success) whose file, named
     * guid.pdf, isn't in the document directory.
     */
    private ArrayList<String> findMissingDocuments() {
        ArrayList<String> missing = new ArrayList<>();
        // Selects the guid of each document whose transcode state equals the Success API value,
        // passed as a bind argument.
        Cursor cursor = getActivity().getContentResolver().query(
                Provider.URI_DOCUMENTS,
                new String[] { Contract.Document.GUID },
                Contract.Document.TRANSCODE_STATE + " = ?",
                new String[] { String.valueOf(Contract.Content.TranscodeState.Success.apiValue) },
                null);
        // A null cursor gives an empty list, so the dialog reports that there is nothing to
        // download.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is the guid, the only column in the projection.
                    String guid = cursor.getString(0);
                    if (!new File(mDirectory, guid + ".pdf").exists()) {
                        missing.add(guid);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return missing;
    }

    @Subscribe
    public void notify(ContentDownloadService.OnDocumentReady event) {
        ended(event.guid, false);
    }

    @Subscribe
    public void notify(OnDocumentError event) {
        ended(event.guid, true);
    }

    @Subscribe
    public void notify(OnDocumentServerError event) {
        ended(event.guid, true);
    }

    @Subscribe
    public void notify(OnDocumentTimeOut event) {
        ended(event.guid, true);
    }

    private void ended(String guid, boolean failed) {
        // Downloads that another screen asked for are not counted.
        if (!mPending.remove(guid)) {
            return;
        }
        if (failed) {
            mFailed++;
        }
        showProgress();
        // The last end closes the dialog. Any end event after that finds mPending empty, so remove
        // returns false and the event is ignored.
        if (mPending.isEmpty()) {
            finish();
        }
    }

    private void showProgress() {
        // Example: mTotal 5 with 2 still pending gives ended 3, a bar at 3 of 5, and index 4 of
        // total 5. Once all 5 have ended, index is capped at 5.
        int ended = mTotal - mPending.size();
        // A maximum of at least 1 keeps the bar valid when nothing needed downloading.
        mProgressBar.setMax(Math.max(mTotal, 1));
        mProgressBar.setProgress(ended);
        mProgressText.setText(Phrase.from(getActivity(), R.string.download_documents_progress)
                .put("index", Math.min(ended + 1, mTotal))
                .put("total", mTotal)
                .format());
    }

    private void finish() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        CharSequence text;
        BinderCroutons.Type type;
        // The checks run in this order: nothing to download gives an info message, any failure
        // gives an alert with the failure count, and otherwise a confirmation with mTotal.
        if (mTotal == 0) {
            text = getString(R.string.download_documents_nothing);
            type = BinderCroutons.Type.Info;
        } else if (mFailed > 0) {
            text = Phrase.from(activity, R.string.download_documents_failed).put("count", mFailed).format();
            type = BinderCroutons.Type.Alert;
        } else {
            text = Phrase.from(activity, R.string.download_documents_done).put("count", mTotal).format();
            type = BinderCroutons.Type.Confirm;
        }
        BinderCroutons.showCrouton(activity, text, type);
        // dismissAllowingStateLoss does not throw when this runs after the activity has saved its
        // state, such as when an end event arrives in the background.
        dismissAllowingStateLoss();
    }
}
