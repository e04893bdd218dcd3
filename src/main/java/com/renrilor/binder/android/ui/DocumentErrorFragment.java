package com.renrilor.binder.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilor.binder.android.R;

/**
 * Tells the user that this document can't be shown: the server couldn't prepare it, it isn't on
 * the server, or the viewer couldn't open it.
 */
public class DocumentErrorFragment extends BaseFragment {

    private static final String KEY_GUID = "DocumentErrorFragment.GUID";

    /**
     * The guid travels in the arguments Bundle so it survives the framework recreating the
     * fragment.
     */
    public static DocumentErrorFragment newInstance(final String guid) {
        Bundle args = new Bundle();
        args.putString(KEY_GUID, guid);
        DocumentErrorFragment fragment = new DocumentErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_error, container, false);
    }
}
