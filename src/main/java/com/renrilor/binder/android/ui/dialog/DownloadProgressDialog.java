/*
 * Makes sure every document in a list of guids is on the device, then hands the set to the export
 * service. onActivityCreated starts the documents loader. checkDocumentFile marks documents whose
 * file is already present as ready, and starts ContentDownloadService for the rest while summing
 * their sizes. OnDocumentReady events then fill mReadyGuids, and OnDownloadUpdate drives the bar.
 * Once every guid is ready, ensureAllDocumentsAreReady posts OnDocumentRead for one pending guid
 * at a time, and when none remain the annotations loader decides whether to ask about sharing
 * annotations before exporting. Any error event shows a toast and dismisses the dialog.
 */
package com.renrilor.binder.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnAnnotationsLoadingResult;
import com.renrilor.binder.android.event.OnDocumentError;
import com.renrilor.binder.android.event.OnDocumentRead;
import com.renrilor.binder.android.event.OnDocumentServerError;
import com.renrilor.binder.android.event.OnDocumentTimeOut;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.service.ContentDownloadService;
import com.renrilor.binder.android.service.ExportDocumentsIntentService;
import com.renrilor.binder.android.util.BinderCroutons;
import com.renrilor.binder.android.util.NetworkUtils;
import com.renrilor.binder.android.util.StringUtils;
import com.squareup.otto.Subscribe;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;

public class DownloadProgressDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG =
            DownloadProgressDialog.class.getSimpleName();


    @Inject
    @ForApplication
    Context mApplicationContext;
    @Inject @ForConfig("DocumentDirectory")
    File mDirectory;


    @InjectView(R.id.download_progress_bar)
    ProgressBar mProgressBar;
    @InjectView(R.id.download_progress_text)
    TextView mProgressText;

    /**
     * Guids whose file is on the device, either found on disk or reported ready by the service.
     * The dialog moves on once its size equals that of mGuids, and this list is what the export
     * service receives.
     */
    private ArrayList<String> mReadyGuids = new ArrayList<>();

    /**
     * Downloaded guids still waiting for their OnDocumentRead to finish; files already present
     * when checkDocumentFile runs never enter it. The head stays in place until its
     * OnAnnotationsLoadingResult removes it, and the queue is saved in the state bundle as a
     * Serializable.
     */
    private ConcurrentLinkedQueue<String> mReadyAnnotations =
            new ConcurrentLinkedQueue<>();

    /**
     * Loader ids, which also pick the branch taken in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_DOCUMENTS = 0;
    private static final int LOADER_ANNOTATIONS = 1;


    private static final String ARG_GUIDS = "ARG_GUIDS";
    private static final String KEY_TOTAL_SIZE = "KEY_TOTAL_SIZE";
    private static final String KEY_TOTAL_SIZES = "KEY_TOTAL_SIZES";
    private static final String KEY_FILES_TO_LOAD_COUNT = "KEY_FILES_TO_LOAD_COUNT";
    private static final String KEY_READY_DOCS_GUIDS = "KEY_READY_DOCS_GUIDS";
    private static final String KEY_READY_DOCS_ANNOTATIONS = "KEY_READY_DOCS_ANNOTATIONS";

    /**
     * The guids from the arguments; onActivityCreated throws when the list is missing.
     */
    private ArrayList<String> mGuids;
    /**
     * Latest byte count for each downloading guid. Each update replaces that guid's entry, so
     * summing the values gives the bytes read so far across all downloads.
     */
    private HashMap<String,Integer> mTotalSizes = new HashMap<>();
    /**
     * Number of downloads started by checkDocumentFile; the other guids of mGuids were present
     * from the start.
     */
    private int mFilesToLoadCount;
    /**
     * Sum of transcode_size over those downloads, used as the denominator of the progress bar. It
     * stays zero when nothing has to be downloaded.
     */
    private long mTotalSize = 0;
    /** Set once this dialog has paused, so that a resume catches up on the events it missed. */
    private boolean mPaused;


    /**
     * Copies the guids into an ArrayList, since a Bundle stores string lists only in that form.
     */
    public static DownloadProgressDialog newInstance(@NonNull List<String> guids) {
        DownloadProgressDialog fragment = new DownloadProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ARG_GUIDS, new ArrayList<String>(guids));
        fragment.setArguments(bundle);
        return fragment;
    }

    public DownloadProgressDialog() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_download_progress, container);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.dialog_progress_download_title);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        mGuids = getArguments().getStringArrayList(ARG_GUIDS);

        if(mGuids == null) {
            throw new IllegalStateException("Guids can't be null");
        }

        // A fresh dialog queries the documents. A recreated one restores its counts and ready
        // lists from the bundle instead of checking the files again.
        if(savedInstanceState == null) {
            getLoaderManager().initLoader(LOADER_DOCUMENTS, null, this);
        }
        else {
            mTotalSize = savedInstanceState.getLong(KEY_TOTAL_SIZE);
            mTotalSizes = (HashMap<String, Integer>) savedInstanceState
                    .getSerializable(KEY_TOTAL_SIZES);
            mFilesToLoadCount = savedInstanceState.getInt(KEY_FILES_TO_LOAD_COUNT);
            mReadyGuids = savedInstanceState.getStringArrayList(KEY_READY_DOCS_GUIDS);
            mReadyAnnotations = (ConcurrentLinkedQueue<String>) savedInstanceState
                    .getSerializable(KEY_READY_DOCS_ANNOTATIONS);

        }
        showDocumentsCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TOTAL_SIZE, mTotalSize);
        outState.putSerializable(KEY_TOTAL_SIZES, mTotalSizes);
        outState.putInt(KEY_FILES_TO_LOAD_COUNT, mFilesToLoadCount);
        outState.putStringArrayList(KEY_READY_DOCS_GUIDS, mReadyGuids);
        outState.putSerializable(KEY_READY_DOCS_ANNOTATIONS, mReadyAnnotations);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Ready events sent while this dialog was away were missed: documents now on the device
        // are ready, the rest are asked for again so that their end is heard.
        if(mPaused && mReadyGuids.size() < mGuids.size()) {
            for(String guid : mGuids) {
                if(mReadyGuids.contains(guid)) {
                    continue;
                }
                // Only the .pdf name is checked here, whereas checkDocumentFile also tries the
                // extension mapped from the MIME type.
                if(new File(mDirectory, guid + ".pdf").exists()) {
                    mReadyGuids.add(guid);
                    mReadyAnnotations.add(guid);
                } else {
                    // The download is started again, but mFilesToLoadCount and mTotalSize are left
                    // unchanged, so the shown total does not grow.
                    downloadFile(guid);
                }
            }
            showDocumentsCount();
            ensureAllDocumentsAreReady();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Never cleared, so every later resume runs the catch-up check.
        mPaused = true;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Subscribe
    public void notify(ContentDownloadService.OnDocumentReady event) {

        Log.d(TAG, "document ready, guid=" + event.guid);
        // Ready events for guids outside this request are ignored.
        if(!mGuids.contains(event.guid)) {
            return;
        }
        mReadyGuids.add(event.guid);
        mReadyAnnotations.add(event.guid);
        showDocumentsCount();
        ensureAllDocumentsAreReady();
    }

    @Subscribe
    public void notify(OnDocumentTimeOut event) {

        Log.d(TAG, "document error: time out, guid=" + event.guid);
        // Any time out, server error or other error ends the whole dialog, whichever guid it
        // names.
        showError();
    }

    @Subscribe
    public void notify(OnDocumentServerError event) {

        Log.d(TAG, "document error: server error, guid=" + event.guid);
        showError();
    }

    @Subscribe
    public void notify(OnDocumentError event) {

        Log.d(TAG, "document error, guid=" + event.guid);
        showError();
    }

    @Subscribe
    public void notify(ContentDownloadService.OnDownloadUpdate event) {

        // Example: two downloads with an mTotalSize of 2,000,000 bytes and latest counts of
        // 500,000 and 300,000 give 800,000 * 100 / 2,000,000 = 40 percent.
        mTotalSizes.put(event.guid, event.bytesRead);
        int totalSize = 0;
        for(Integer size : mTotalSizes.values()) {
            totalSize += size;
        }
        // Without a known total nothing is drawn, which also keeps the division away from zero.
        // The 100L makes the product a long, so a large byte sum times 100 doesn't wrap.
        if(mTotalSize > 0) {
            long progress = totalSize * 100L / mTotalSize;
            mProgressBar.setProgress((int) progress);
        }
    }

    private void showDocumentsCount() {

        // Position of the file now downloading among those being downloaded: ready guids, plus
        // one, minus the guids present from the start. Example: five guids with three downloads
        // leaves two present, so before any download finishes this gives 2 + 1 - 2 = 1, shown as 1
        // of 3.
        int currentFileIndex = mReadyGuids.size() + 1
                - (mGuids.size() - mFilesToLoadCount);
        CharSequence message = Phrase.from(
                getResources()
                .getString(R.string.downloaded_file_count,
                            currentFileIndex))
                .put("file_index", currentFileIndex)
                .put("total_files", mFilesToLoadCount)
                .format();

        // No text is shown when no download was needed. Once the last download is ready the index
        // passes the total (5 + 1 - 2 = 4 of 3), so the previous text stays.
        if(mFilesToLoadCount > 0 && currentFileIndex <= mFilesToLoadCount) {
            mProgressText.setText(message);
        }

    }

    private void checkDocumentFile(Cursor cursor) {

        // Columns 0, 1 and 2 are guid, transcode_size and mime, following the order of the
        // projection in onCreateLoader.
        if (cursor.moveToFirst()) {
            do {
                String documentGuid = cursor.getString(0);

                File pdfFile = new File(mDirectory, documentGuid + ".pdf");

                if (pdfFile.exists()) {
                    mReadyGuids.add(documentGuid);
                }
                else {
                    // A document counts as present either as its .pdf or under its own name with
                    // the extension mapped from its MIME type.
                    String mime = cursor.getString(2);
                    String extension = MimeTypeMap.getSingleton()
                            .getExtensionFromMimeType(mime);

                    File originalFile = new File(mDirectory, documentGuid +
                            "." + extension);

                    if(originalFile.exists()) {
                        mReadyGuids.add(documentGuid);
                    }
                    else {
                        // Without a connection, the loop stops at the first missing file and skips
                        // the count and readiness steps below. Downloads already started are left
                        // running.
                        if(NetworkUtils.isNetworkConnected(getActivity()) == false) {
                            showNoConnectionAlert();
                            return;
                        }
                        downloadFile(documentGuid);
                        // Only documents that must be downloaded add to the file count and to the
                        // byte total used by the progress bar.
                        ++mFilesToLoadCount;
                        long size = cursor.getLong(1);
                        mTotalSize += size;
                    }

                }

            } while (cursor.moveToNext());
        }
        // When every file was already present, this goes straight on to the annotation steps.
        showDocumentsCount();
        ensureAllDocumentsAreReady();
    }

    private void downloadFile(String guid) {

        Intent intent = new Intent(getActivity(), ContentDownloadService.class);
        // The guid travels to the service under the extra key DocumentGuid.
        intent.putExtra("DocumentGuid", guid);
        getActivity().startService(intent);
    }

    private void showNoConnectionAlert() {

        BinderCroutons.showCrouton((AppCompatActivity)getActivity(), getString(R.string.error_network), BinderCroutons.Type.Alert);

        // Dismissal is posted to the main looper so that it runs after the loader callback that
        // led here returns, because the fragment manager refuses fragment transactions inside
        // onLoadFinished.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override public void run() {
                DownloadProgressDialog.this.dismiss();
            }
        });
    }

    private void showError() {

        Toast.makeText(getActivity(), R.string.fail_to_load_document,
                Toast.LENGTH_LONG).show();
        dismiss();
    }

    private void ensureAllDocumentsAreReady() {

        // Nothing happens until every requested guid is ready.
        if(mGuids.size() == mReadyGuids.size()) {
            // Read the next document whose annotations are still pending,
            // otherwise look up whether any ready document has annotations
            String readyAnnotationsGuid = mReadyAnnotations.peek();
            if(readyAnnotationsGuid != null) {
                // peek leaves the guid at the head, and its OnAnnotationsLoadingResult removes it
                // and calls back here for the next one. Example: with [a, b], a is read first; its
                // result removes a and b is read; b's result empties the queue and the annotations
                // loader starts.
                mBus.post(new OnDocumentRead(readyAnnotationsGuid, true));
            }
            else {
                // initLoader reuses a loader already made under this id rather than creating a
                // second one.
                getLoaderManager().initLoader(LOADER_ANNOTATIONS, null,
                        DownloadProgressDialog.this);
            }
        }
    }

    @Subscribe
    public void notify(OnAnnotationsLoadingResult event) {

        // Removal is by value, and then either the next pending guid is read or the annotations
        // query starts.
        mReadyAnnotations.remove(event.getDocumentGuid());
        ensureAllDocumentsAreReady();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Loader<Cursor> loader = null;

        switch(loaderId) {
            case LOADER_DOCUMENTS:
                // The projection order fixes the column indexes read in checkDocumentFile, and the
                // selection covers every requested guid.
                loader = new CursorLoader(getActivity(),
                        Provider.URI_DOCUMENTS,
                        new String[] {
                                "guid",
                                "transcode_size",
                                "mime"
                        },
                        "guid IN (" + StringUtils.commaSeparatedValues(mGuids) + ")",
                        null,
                        null);
                break;

            case LOADER_ANNOTATIONS:
                // Only the row count matters here: any annotation on a ready document leads to the
                // share question.
                loader = new CursorLoader(getActivity(),
                        Provider.URI_ANNOTATIONS,
                        new String[] {
                                "_id"
                        },
                        "content_guid IN (" + StringUtils.commaSeparatedValues(mReadyGuids) + ")",
                        null,
                        null);
                break;
            default:
                throw new IllegalStateException("Unknown loader");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch(loader.getId()) {
            case LOADER_DOCUMENTS:
                checkDocumentFile(data);
                break;
            case LOADER_ANNOTATIONS:
                // Both the question and the dismissal are posted, because fragment transactions
                // are not allowed inside onLoadFinished. Posted in this order, the question
                // appears before this dialog goes.
                Handler handler = new Handler(Looper.getMainLooper());
                if(data.getCount() > 0) {
                    // The question is built on the activity, so it lives on after this fragment is
                    // dismissed.
                    final AlertDialog dialog = getAnnotationsDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }
                else {
                    // With no annotations on the ready documents, the export starts at once and
                    // leaves annotations out.
                    startExportService(false);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadProgressDialog.this.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private AlertDialog getAnnotationsDialog() {

        // Yes exports with annotations and No exports without them. The neutral Cancel has no
        // listener, so it exports nothing.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog)
                .setMessage(R.string.share_annotations_text)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startExportService(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startExportService(false);
                    }
                })
                .setNeutralButton(R.string.cancel, null)
                .create();
        return dialog;
    }

    private void startExportService(boolean exportAnnotations) {

        // The application context is used so that the call does not need this fragment to be
        // attached, since the buttons are clicked after it has been dismissed.
        Intent exportService = ExportDocumentsIntentService.newInstance(
                mApplicationContext,
                mReadyGuids,
                exportAnnotations);
        mApplicationContext.startService(exportService);

    }
}
