package com.renrilor.binder.android.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.util.ThreadAwareBus;

import javax.inject.Inject;

/**
 * Base of the app's list fragments: injected from the hosting activity's object graph once the
 * activity is created, and on the bus while resumed.
 */
public abstract class BaseListFragment extends ListFragment {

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

    /**
     * ListFragment only sets the text of its own standard empty view and throws for a custom
     * layout. A custom layout's empty view (android.R.id.empty) gets the text here instead.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        View empty = getListView().getEmptyView();
        if (empty instanceof TextView && empty.getId() == android.R.id.empty) {
            ((TextView) empty).setText(text);
        } else {
            super.setEmptyText(text);
        }
    }
}
