/*
 * Binds a view holder's course-name TextView: inject finds the required view with id
 * textview_course_name in the source and casts it, and reset clears that reference again.
 */
package com.renrilor.binder.android.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class EnrollmentsFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EnrollmentsFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_course_name, "field 'courseName'");
    target.courseName = (TextView) view;
  }

  public static void reset(EnrollmentsFragment.ViewHolder target) {
    target.courseName = null;
  }
}
