/*
 * Binds the two views that DocumentExpiredFragment reads. inject looks each one up in source by id
 * and stores it in the fragment's field, and reset sets both fields back to null.
 */
package com.renrilor.binder.android.ui;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class DocumentExpiredFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.ui.DocumentExpiredFragment target, Object source) {
    // findRequiredView throws when the id is absent, and the field name is given in its message.
    target.mTextViewMessage = (TextView) finder.findRequiredView(source, R.id.document_expired_message, "field 'mTextViewMessage'");
    target.mButtonDelete = (Button) finder.findRequiredView(source, R.id.button_delete, "field 'mButtonDelete'");
  }

  public static void reset(com.renrilor.binder.android.ui.DocumentExpiredFragment target) {
    target.mTextViewMessage = null;
    target.mButtonDelete = null;
  }
}
