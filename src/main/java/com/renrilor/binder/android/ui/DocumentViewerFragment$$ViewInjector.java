/*
 * Binds DocumentViewerFragment's views from an inflated layout with ButterKnife. inject finds the
 * annotation list, empty view and drawer layout by id, assigns them to the target's fields, and
 * sends clicks on the empty-state button to onEmptyButtonClicked. findRequiredView fails when an
 * id is missing. reset clears only the three view fields and leaves the click listener on the
 * button.
 */
package com.renrilor.binder.android.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DocumentViewerFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final DocumentViewerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_annotations, "field 'mListView'");
    target.mListView = (StickyListHeadersListView) view;
    view = finder.findRequiredView(source, R.id.view_empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) view;
    view = finder.findRequiredView(source, R.id.view_empty_button, "method 'onEmptyButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onEmptyButtonClicked();
        }
      });
  }

  public static void reset(DocumentViewerFragment target) {
    target.mListView = null;
    target.mEmptyView = null;
    target.mDrawerLayout = null;
  }
}
