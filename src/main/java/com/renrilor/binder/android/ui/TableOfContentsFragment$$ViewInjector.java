/*
 * Connects a TableOfContentsFragment to its inflated layout. inject looks up the import button bar
 * and the two import buttons inside source, and stores the bar in the fragment. It also routes
 * each button's clicks to the matching fragment method. reset drops the stored bar reference.
 */
package com.renrilor.binder.android.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class TableOfContentsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TableOfContentsFragment target, Object source) {
    target.initialLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_import_buttonbar, "field 'initialLayout'");
    View view;
    view = finder.findRequiredView(source, R.id.import_topics, "method 'onClickImportTopics'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClickImportTopics();
        }
      });
    view = finder.findRequiredView(source, R.id.import_topics_cancel, "method 'onClickImportTopicsCancel'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClickImportTopicsCancel();
        }
      });
  }

  /**
   * Only the field is cleared here; the click listeners set in inject are not removed by this
   * method.
   */
  public static void reset(TableOfContentsFragment target) {
    target.initialLayout = null;
  }
}
