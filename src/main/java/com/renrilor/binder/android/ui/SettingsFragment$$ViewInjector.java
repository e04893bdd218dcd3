/*
 * Binds three views of the settings layout to fields of SettingsFragment and attaches click
 * listeners to three other views: sign out, reset help and about. Those three have no field and
 * only forward clicks to the fragment's handlers. `reset` clears the three field references.
 */
package com.renrilor.binder.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class SettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.ui.SettingsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cloud_description, "field 'mCloudTextView'");
    target.mCloudTextView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.sign_out_description, "field 'mSignOutTextView'");
    target.mSignOutTextView = (android.widget.TextView) view;
    // Stored as a plain `View` without a cast; the fragment attaches its own listener to it later.
    view = finder.findRequiredView(source, R.id.settings_offline, "field 'settingsOffline'");
    target.settingsOffline = view;
    // The sign-out row is looked up only to receive a listener, and the view reference is then
    // reused for the next lookup.
    view = finder.findRequiredView(source, R.id.settings_sign_out, "method 'onSignOutClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSignOutClick();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_reset_help, "method 'onResetHelpClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onResetHelpClick();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_about, "method 'onAboutClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onAboutClick();
        }
      });
  }

  /**
   * Nulls just the three fields. Listeners on the other views remain attached to those views.
   */
  public static void reset(com.renrilor.binder.android.ui.SettingsFragment target) {
    target.mCloudTextView = null;
    target.mSignOutTextView = null;
    target.settingsOffline = null;
  }
}
