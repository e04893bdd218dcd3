/*
 * Binds the sign-up layout's views to SignUpFragment fields and clears them again. inject looks up
 * each view by resource id inside source through the finder, passing the field name for use in the
 * message when a required view is missing, and casts each view to its field's widget type. reset
 * nulls the same nine fields so the fragment stops holding a destroyed view hierarchy, which means
 * it has to be kept in step with inject whenever a field is added.
 */
package com.renrilor.binder.android.ui;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class SignUpFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SignUpFragment target, Object source) {
    target.mViewFlipper = (ViewFlipper) finder.findRequiredView(source, R.id.viewflipper, "field 'mViewFlipper'");
    target.mEditFirstName = (EditText) finder.findRequiredView(source, R.id.edit_first_name, "field 'mEditFirstName'");
    target.mEditLastName = (EditText) finder.findRequiredView(source, R.id.edit_last_name, "field 'mEditLastName'");
    target.mEditEmail = (EditText) finder.findRequiredView(source, R.id.edit_email, "field 'mEditEmail'");
    target.mEditPassword = (EditText) finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPasswordConfirm = (EditText) finder.findRequiredView(source, R.id.edit_password_confirmation, "field 'mEditPasswordConfirm'");
    target.mCheckTos = (CheckBox) finder.findRequiredView(source, R.id.check_tos, "field 'mCheckTos'");
    target.mTextTos = (TextView) finder.findRequiredView(source, R.id.text_tos, "field 'mTextTos'");
    // The sign-up button is looked up under the button_login id, so the layout must define that id
    // for this field.
    target.mButtonSignUp = (Button) finder.findRequiredView(source, R.id.button_login, "field 'mButtonSignUp'");
  }

  public static void reset(SignUpFragment target) {
    target.mViewFlipper = null;
    target.mEditFirstName = null;
    target.mEditLastName = null;
    target.mEditEmail = null;
    target.mEditPassword = null;
    target.mEditPasswordConfirm = null;
    target.mCheckTos = null;
    target.mTextTos = null;
    target.mButtonSignUp = null;
  }
}
