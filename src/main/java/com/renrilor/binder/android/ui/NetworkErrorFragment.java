package com.renrilor.binder.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilor.binder.android.R;

/**
 * Shown when a document could not be downloaded over the network. Its retry button posts
 * {@link OnRetry}, on which the hosting activity tries the download again.
 */
public class NetworkErrorFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_error, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button_retry).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Retry is the only button.
        mBus.post(new OnRetry());
    }

    // Bus messages.
    public static class OnRetry {
    }
}
