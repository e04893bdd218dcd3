/*
 * Fills EntryPagerFragment's view fields from a layout. inject finds each required view by id in
 * the source: the pager, its line indicator, and the login and start buttons. It casts the first
 * two to their types. reset sets all four back to null, so the fragment drops its references to
 * the destroyed view.
 */
package com.renrilor.binder.android.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.widget.LinePageIndicator;

public class EntryPagerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EntryPagerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mPageIndicator'");
    target.mPageIndicator = (LinePageIndicator) view;
    view = finder.findRequiredView(source, R.id.button_login, "field 'mButtonLogin'");
    target.mButtonLogin = view;
    view = finder.findRequiredView(source, R.id.button_start_now, "field 'mButtonStart'");
    target.mButtonStart = view;
  }

  public static void reset(EntryPagerFragment target) {
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mButtonLogin = null;
    target.mButtonStart = null;
  }
}
