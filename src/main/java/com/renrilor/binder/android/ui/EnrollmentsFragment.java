/*
 * Lists the enrollments returned by MyEnrollmentsLoader as course names, and posts an
 * EnrollmentSelectedEvent when a row is tapped. The loader is started in onCreate. When it
 * finishes, onLoadFinished builds a fresh Adapter, fills it only on a Success status, sets the
 * status-specific empty text and attaches the adapter. Each row keeps its ViewHolder in the row
 * view's tag, so ButterKnife binds the TextView once per inflated row.
 */
package com.renrilor.binder.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.importing.events.EnrollmentSelectedEvent;
import com.renrilor.binder.android.rest.MyEnrollmentsLoader;
import com.renrilor.binder.android.rest.data.MyOrgUnitInfo;

public class EnrollmentsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<MyEnrollmentsLoader.Result> {
    /**
     * Replaced with a new instance on every load result, so it holds only the latest enrollments;
     * it is null until the first result arrives.
     */
    private ArrayAdapter<MyOrgUnitInfo> _adapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start loading enrollments.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView list = getListView();
        list.setDivider(null);
        list.setDividerHeight(0);
        int listPadding = getResources().getDimensionPixelOffset(R.dimen.default_view_padding_medium);
        list.setPadding(0, listPadding, 0, listPadding);
        // With clipping off, rows scroll into the top and bottom padding instead of being cut off
        // at its edge.
        list.setClipToPadding(false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host activity to be an AppCompatActivity.
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        bar.setTitle(R.string.enrollments_fragment_action_bar_title);
        bar.setHomeButtonEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the adapter directly, and the event carries the org unit's id and
        // name.
        MyOrgUnitInfo enrollment = _adapter.getItem(position);
        mBus.post(new EnrollmentSelectedEvent(enrollment.orgUnit.id, enrollment.orgUnit.name));
    }

    @Override public Loader<MyEnrollmentsLoader.Result> onCreateLoader(int id, Bundle args) {
        return new MyEnrollmentsLoader(getActivity());
    }

    @Override public void onLoadFinished(Loader<MyEnrollmentsLoader.Result> loader, MyEnrollmentsLoader.Result result) {
        _adapter = new Adapter(getActivity());

        // On any other status the adapter stays empty, so the list shows the empty view with that
        // status's message.
        if(result.status == MyEnrollmentsLoader.Status.Success) {
            _adapter.addAll(result.getEnrollments());
        }

        setEmptyText(result);
        setListAdapter(_adapter);
    }

    private void setEmptyText(MyEnrollmentsLoader.Result result) {
        // Each status carries its own string resource, so the empty text depends on how the load
        // ended.
        setEmptyText(getText(result.status.emptyMessageResId));
        View emptyView = getListView().getEmptyView();
        // getEmptyView can return null, so the padding is applied only when an empty view is set.
        if (emptyView != null ) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.default_view_padding_huge);
            emptyView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override public void onLoaderReset(Loader<MyEnrollmentsLoader.Result> loader) {
        // Drops the items from the last result so the list no longer shows data from the reset
        // loader.
        _adapter.clear();
    }

    private class Adapter extends ArrayAdapter<MyOrgUnitInfo> {
        public Adapter(Context context) {
            // Resource id 0 because getView inflates its own row layout and never uses
            // ArrayAdapter's default row creation.
            super(context, 0);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            MyOrgUnitInfo enrollment = getItem(position);
            // A new row is inflated only when no recycled view is offered; a recycled view already
            // has its ViewHolder in the tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.adapter_enrollments_textview, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.courseName.setText(enrollment.orgUnit.name);

            return convertView;
        }
    }

    protected static class ViewHolder {
        @InjectView(R.id.textview_course_name)
        protected TextView courseName;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
