/*
 * Looks up the two required edit-text views in the source and stores them in the activity's name
 * and description fields; a missing id fails with the quoted field name. reset sets both
 * references back to null.
 */
package com.renrilor.binder.android.app;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

// Generated code from Butter Knife. Do not modify!
public class EditCollectionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.app.EditCollectionActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_name, "field 'mEditName'");
    target.mEditName = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_description, "field 'mEditDescription'");
    target.mEditDescription = (EditText) view;
  }

  public static void reset(com.renrilor.binder.android.app.EditCollectionActivity target) {
    target.mEditName = null;
    target.mEditDescription = null;
  }
}
