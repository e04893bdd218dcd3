/*
 * Binds an entry page's fields: inject finds the required page container and message TextView by
 * id in the given source and casts them, and reset nulls both so a discarded page view is no
 * longer referenced.
 */
package com.renrilor.binder.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class EntryPagerFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EntryPagerFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page, "field 'page'");
    target.page = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.text_message, "field 'message'");
    target.message = (TextView) view;
  }

  public static void reset(EntryPagerFragment.ViewHolder target) {
    target.page = null;
    target.message = null;
  }
}
