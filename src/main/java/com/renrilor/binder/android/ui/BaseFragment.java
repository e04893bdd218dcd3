package com.renrilor.binder.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.util.ThreadAwareBus;

import javax.inject.Inject;

/**
 * Base of the app's fragments. Its members are injected from the hosting activity's object graph
 * once the activity is created (so the host must be a BaseActivity), and it listens on the bus
 * only while resumed.
 */
public abstract class BaseFragment extends Fragment {

    @Inject protected ThreadAwareBus mBus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred until here: a fragment restored by the FragmentManager is created before the
        // activity has its object graph.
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
