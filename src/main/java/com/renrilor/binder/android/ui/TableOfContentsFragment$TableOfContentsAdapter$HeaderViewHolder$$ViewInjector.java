/*
 * Binds a header row. inject finds the required header TextView inside source and stores it in the
 * holder's text field, and reset sets that field back to null.
 */
package com.renrilor.binder.android.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class TableOfContentsFragment$TableOfContentsAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, TableOfContentsFragment.TableOfContentsAdapter.HeaderViewHolder target, Object source) {
    target.text = (TextView) finder.findRequiredView(source, R.id.textViewTocHeader, "field 'text'");
  }

  public static void reset(TableOfContentsFragment.TableOfContentsAdapter.HeaderViewHolder target) {
    target.text = null;
  }
}
