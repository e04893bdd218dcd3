/*
 * Binds the two views that DocumentLoadingFragment updates. inject looks up the progress view and
 * the preparing label in source by id and stores them, and reset sets both fields back to null.
 */
package com.renrilor.binder.android.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.widget.CircularPercentageView;

public class DocumentLoadingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.ui.DocumentLoadingFragment target, Object source) {
    // findRequiredView throws when the id is absent, and the field name is given in its message.
    target.mProgress = (CircularPercentageView) finder.findRequiredView(source, R.id.progress_download, "field 'mProgress'");
    target.mTextPreparing = (TextView) finder.findRequiredView(source, R.id.text_preparing_document, "field 'mTextPreparing'");
  }

  public static void reset(com.renrilor.binder.android.ui.DocumentLoadingFragment target) {
    target.mProgress = null;
    target.mTextPreparing = null;
  }
}
