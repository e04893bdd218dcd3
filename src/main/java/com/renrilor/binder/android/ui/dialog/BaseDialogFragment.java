package com.renrilor.binder.android.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.util.ThreadAwareBus;

import javax.inject.Inject;

/**
 * Base of the app's dialogs: injected from the hosting activity's object graph once the activity
 * is created, and on the bus while resumed.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Inject protected ThreadAwareBus mBus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).getObjectGraph().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }
}
