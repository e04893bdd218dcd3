/*
 * Binds ForgotPasswordFragment's flipper, email field and reset button by view id through
 * ButterKnife's Finder, casting each to its field type; each lookup carries a description naming
 * its field.
 */
package com.renrilor.binder.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class ForgotPasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.ui.ForgotPasswordFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewflipper, "field 'mViewFlipper'");
    target.mViewFlipper = (ViewFlipper) view;
    view = finder.findRequiredView(source, R.id.edit_email, "field 'mEditEmail'");
    target.mEditEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.button_reset_password, "field 'mButtonReset'");
    target.mButtonReset = (Button) view;
  }

  /**
   * Nulls the same three fields; ForgotPasswordFragment calls it via ButterKnife.reset in
   * onDestroyView.
   */
  public static void reset(com.renrilor.binder.android.ui.ForgotPasswordFragment target) {
    target.mViewFlipper = null;
    target.mEditEmail = null;
    target.mButtonReset = null;
  }
}
