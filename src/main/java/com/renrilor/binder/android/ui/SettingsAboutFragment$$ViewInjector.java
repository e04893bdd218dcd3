/*
 * Binds the five text views of the About layout to fields of SettingsAboutFragment and wires four
 * of them to that fragment's click handlers. The version view gets a field but no listener.
 * `inject` must run against an inflated view tree before the fragment touches any of these fields.
 * `reset` later drops the field references.
 */
package com.renrilor.binder.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class SettingsAboutFragment$$ViewInjector {
  /**
   * `source` is the root that the `Finder` searches. `target` is final so the anonymous listeners
   * below can call back into it. Each of the first four views is stored in its field and then
   * given a listener that forwards the click to the fragment's no-argument handler.
   */
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.ui.SettingsAboutFragment target, Object source) {
    View view;
    // The description text names the field and method bound here, so a lookup failure for a
    // missing id points to the binding that needs it.
    view = finder.findRequiredView(source, R.id.about_terms, "field 'mTermsTextView' and method 'onTermsClick'");
    target.mTermsTextView = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onTermsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.about_open_source, "field 'mOpenSourceTextView' and method 'onOpenSourceClick'");
    target.mOpenSourceTextView = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onOpenSourceClick();
        }
      });
    view = finder.findRequiredView(source, R.id.about_service, "field 'mServiceTextView' and method 'onServiceClick'");
    target.mServiceTextView = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onServiceClick();
        }
      });
    view = finder.findRequiredView(source, R.id.about_private_policy, "field 'mPrivacyTextView' and method 'onPrivacyClick'");
    target.mPrivacyTextView = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onPrivacyClick();
        }
      });
    // The version view is bound to a field only, since the fragment fills it with text and never
    // handles a click on it.
    view = finder.findRequiredView(source, R.id.about_version, "field 'mVersionTextView'");
    target.mVersionTextView = (android.widget.TextView) view;
  }

  /**
   * Clears only the five field references. The click listeners set by `inject` stay on the view
   * objects themselves.
   */
  public static void reset(com.renrilor.binder.android.ui.SettingsAboutFragment target) {
    target.mTermsTextView = null;
    target.mOpenSourceTextView = null;
    target.mServiceTextView = null;
    target.mPrivacyTextView = null;
    target.mVersionTextView = null;
  }
}
