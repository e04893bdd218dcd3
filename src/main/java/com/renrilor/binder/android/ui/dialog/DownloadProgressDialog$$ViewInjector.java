/*
 * Binds the progress bar and progress text views of DownloadProgressDialog from the given source
 * view, and clears both fields again on reset.
 */
package com.renrilor.binder.android.ui.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class DownloadProgressDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DownloadProgressDialog target, Object source) {
    View view;
    // findRequiredView fails with the field description when the id is missing from the layout,
    // instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.download_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.download_progress_text, "field 'mProgressText'");
    target.mProgressText = (TextView) view;
  }

  public static void reset(DownloadProgressDialog target) {
    target.mProgressBar = null;
    target.mProgressText = null;
  }
}
