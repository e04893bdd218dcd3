/*
 * Shows download progress for one document, identified by its guid. The document's total size
 * comes either from saved state or from a cursor loader over the documents provider, and it is
 * kept in mTotalSize. Download update events for the same guid become a fraction of that size on
 * the circular progress view. Updates that arrive before the size is known are dropped, and the
 * first shown update hides the preparing label.
 */
package com.renrilor.binder.android.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.service.ContentDownloadService;
import com.renrilor.binder.android.widget.CircularPercentageView;
import com.squareup.otto.Subscribe;

/**
 * A fragment to indicate to the user that progress is being made getting
 * this document ready for them for viewing.
 *
 */
public class DocumentLoadingFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Keys for the argument bundle (the guid) and for saved state (the total size).
     */
    private static final String KEY_GUID = "com.renrilor.binder.android.ui.DocumentLoadingFragment.GUID";
    private static final String KEY_TOTAL = "com.renrilor.binder.android.ui.DocumentLoadingFragment.TotalSize";

    /**
     * The single column queried; onLoadFinished reads it from index 0.
     */
    private static final String[] PROJECTION = { "transcode_size" };

    @InjectView(R.id.progress_download)
    CircularPercentageView mProgress;

    @InjectView(R.id.text_preparing_document)
    TextView mTextPreparing;

    private String mGuid;
    /**
     * Total size in bytes from the transcode_size column. A value of 0 means not yet known, and
     * both onActivityCreated and notify test for that.
     */
    private float mTotalSize;

    public static DocumentLoadingFragment newInstance(final String guid) {
        Bundle args = new Bundle();
        args.putString(KEY_GUID, guid);
        DocumentLoadingFragment fragment = new DocumentLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args == null) {
            throw new IllegalArgumentException("Fragment argument bundle cannot be null!");
        }
        mGuid = args.getString(KEY_GUID);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_loading, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the size comes from saved state. Whenever the size is still unknown, the
        // loader queries it.
        if(savedInstanceState != null) {
            mTotalSize = savedInstanceState.getFloat(KEY_TOTAL, 0);
        }
        if(mTotalSize <= 0) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A size of 0 is saved as well, so on restore it triggers the query again.
        outState.putFloat(KEY_TOTAL, mTotalSize);
    }

    @Subscribe
    public void notify(final ContentDownloadService.OnDownloadUpdate update) {
        // Make sure the updates are for our document
        if(update.guid.equals(mGuid)) {
            // We need the transcode size to be set before doing real work
            if(mTotalSize > 0) {
                // Yields a fraction: 2,500,000 bytes read of 10,000,000 gives 0.25. Dividing by
                // the float size keeps the result from being truncated to 0.
                float percent = (update.bytesRead / mTotalSize);
                mProgress.setPercentage(percent);
                // If we are receiving updates and we haven't hidden the
                // "Preparing your document" label, do that.
                if(mTextPreparing.isShown()) {
                    // INVISIBLE keeps the label's layout space. Once hidden, isShown is false, so
                    // this runs only once.
                    mTextPreparing.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Selects transcode_size from the row whose guid equals mGuid, which is passed as a
        // selection argument.
        return new CursorLoader(getActivity(), Provider.URI_DOCUMENTS, PROJECTION, "guid = ?", new String[] { mGuid }, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // An empty cursor leaves the size at 0, so progress updates keep being ignored. Only the
        // first row is read.
        if(cursor.moveToFirst()) {
            mTotalSize = cursor.getFloat(0);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Nothing to do here
    }
}
