package com.renrilor.binder.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilor.binder.android.R;

/**
 * This fragment will be displayed when a user has selected a document
 * that is not ready to be shown yet.
 *
 */
public class DocumentNotReadyFragment extends Fragment {

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public DocumentNotReadyFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_not_ready, container, false);
    }
}
