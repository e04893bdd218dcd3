/*
 * Binds ImportActivity's views from an inflated layout and connects its click handlers.
 * ImportActivity calls this through ButterKnife.inject after setContentView, so every id already
 * exists in the source. inject looks up each view by id through the Finder, casts it to the
 * field's type and stores it. For five of the views it also attaches a listener that forwards the
 * click to the matching activity method and ignores the clicked view. reset sets all nine view
 * fields back to null.
 */
package com.renrilor.binder.android.app;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class ImportActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImportActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the description string
    // names the field and method in that error.
    view = finder.findRequiredView(source, R.id.import_files_header, "field '_filesHeader'");
    // The cast matches the field's declared type; a layout that used another widget type for this
    // id would throw ClassCastException here.
    target._filesHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.import_files_layout, "field '_filesLayout'");
    target._filesLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.import_select_collection_header, "field '_selectCollectionHeader' and method 'onClickSelectedCollectionHeader'");
    target._selectCollectionHeader = (TextView) view;
    // The anonymous listener captures the final target, so a click always reaches the activity
    // that was bound, not whatever object the source is.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClickSelectedCollectionHeader();
        }
      });
    view = finder.findRequiredView(source, R.id.import_selected_collection, "field '_selectedCollection' and method 'onClickSelectedCollection'");
    target._selectedCollection = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClickSelectedCollection();
        }
      });
    view = finder.findRequiredView(source, R.id.import_failed_files_header, "field '_failedFilesHeader' and method 'onClickFailedFilesHeader'");
    target._failedFilesHeader = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClickFailedFilesHeader();
        }
      });
    view = finder.findRequiredView(source, R.id.import_failed_files_layout, "field '_failedFilesLayout'");
    target._failedFilesLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.import_files_text_view_inaccessible_count, "field '_inaccessibleFilesTextView'");
    target._inaccessibleFilesTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.import_ok, "field '_ok' and method 'onClickOk'");
    target._ok = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClickOk();
        }
      });
    view = finder.findRequiredView(source, R.id.import_cancel, "field '_cancel' and method 'onClickCancel'");
    target._cancel = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClickCancel();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set by inject stay on the views.
   */
  public static void reset(ImportActivity target) {
    target._filesHeader = null;
    target._filesLayout = null;
    target._selectCollectionHeader = null;
    target._selectedCollection = null;
    target._failedFilesHeader = null;
    target._failedFilesLayout = null;
    target._inaccessibleFilesTextView = null;
    target._ok = null;
    target._cancel = null;
  }
}
