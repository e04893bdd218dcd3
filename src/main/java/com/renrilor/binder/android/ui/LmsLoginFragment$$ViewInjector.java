/*
 * Binds the web view and loading view of an inflated LmsLoginFragment layout to its fields,
 * failing with a descriptive error when either id is missing; reset clears both fields again.
 */
package com.renrilor.binder.android.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class LmsLoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, LmsLoginFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webViewLmsLogin, "field '_webView'");
    target._webView = (WebView) view;
    view = finder.findRequiredView(source, R.id.webViewLoadingLayout, "field '_loadingView'");
    // _loadingView is declared as a plain View, so no cast is needed.
    target._loadingView = view;
  }

  public static void reset(LmsLoginFragment target) {
    target._webView = null;
    target._loadingView = null;
  }
}
