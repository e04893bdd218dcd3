/*
 * Binds the five views of EdudentityLoginFragment. inject looks each one up in source by id and
 * stores it in the matching field. reset sets all five back to null, and the fragment's posted
 * runnables test for that null.
 */
package com.renrilor.binder.android.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class EdudentityLoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.ui.EdudentityLoginFragment target, Object source) {
    // findRequiredView throws when an id is absent, naming the field, so a layout lacking any of
    // these views fails at bind time.
    target.mViewFlipper = (ViewFlipper) finder.findRequiredView(source, R.id.viewflipper, "field 'mViewFlipper'");
    target.mEditUsername = (EditText) finder.findRequiredView(source, R.id.edit_username, "field 'mEditUsername'");
    target.mEditPassword = (EditText) finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mButtonLogin = (Button) finder.findRequiredView(source, R.id.login_button_login, "field 'mButtonLogin'");
    target.mTextForgotPassword = (TextView) finder.findRequiredView(source, R.id.text_forgot_password, "field 'mTextForgotPassword'");
  }

  public static void reset(com.renrilor.binder.android.ui.EdudentityLoginFragment target) {
    target.mViewFlipper = null;
    target.mEditUsername = null;
    target.mEditPassword = null;
    target.mButtonLogin = null;
    target.mTextForgotPassword = null;
  }
}
