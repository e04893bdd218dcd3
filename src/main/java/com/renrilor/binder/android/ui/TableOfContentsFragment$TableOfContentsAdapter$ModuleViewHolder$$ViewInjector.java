/*
 * Binds a module row. inject finds the required module-name TextView inside source and stores it
 * in the holder's name field, and reset sets that field back to null.
 */
package com.renrilor.binder.android.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class TableOfContentsFragment$TableOfContentsAdapter$ModuleViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, TableOfContentsFragment.TableOfContentsAdapter.ModuleViewHolder target, Object source) {
    target.name = (TextView) finder.findRequiredView(source, R.id.textViewModuleName, "field 'name'");
  }

  public static void reset(TableOfContentsFragment.TableOfContentsAdapter.ModuleViewHolder target) {
    target.name = null;
  }
}
