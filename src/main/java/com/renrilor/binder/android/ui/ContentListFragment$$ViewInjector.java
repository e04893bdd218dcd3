/*
 * Binds the fragment's view fields to views found by id inside a source object, and clears them
 * again. inject asks the Finder for each id and casts the result to the field's declared type;
 * reset sets the same sixteen fields back to null. The fragment calls inject after its view is
 * created and reset when its view is destroyed, so the fields hold views only between those two
 * calls.
 */
package com.renrilor.binder.android.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContentListFragment$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a layout lacking any of these ids fails here, and the
   * quoted field description is passed along to name the missing binding. Three ids come from the
   * platform's android.R (list and empty) instead of the app's R.
   */
  public static void inject(ButterKnife.Finder finder, final com.renrilor.binder.android.ui.ContentListFragment target, Object source) {
    target.mRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swiperefresh, "field 'mRefreshLayout'");
    target.mProgressRefresh = (SmoothProgressBar) finder.findRequiredView(source, R.id.progress_refresh, "field 'mProgressRefresh'");
    target.mListView = (StickyListHeadersListView) finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mEmptyView = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
    target.mLayoutButtonBar = (ViewGroup) finder.findRequiredView(source, R.id.layout_buttonbar, "field 'mLayoutButtonBar'");
    target.mViewAddCollection = finder.findRequiredView(source, R.id.button_add_collection, "field 'mViewAddCollection'");
    target.mViewAddDocument = finder.findRequiredView(source, R.id.button_add_document, "field 'mViewAddDocument'");
    target.mViewHeader = finder.findRequiredView(source, R.id.layout_header, "field 'mViewHeader'");
    target.mTextSymbol = (TextView) finder.findRequiredView(source, R.id.text_symbol, "field 'mTextSymbol'");
    target.mImageSymbol = (ImageView) finder.findRequiredView(source, R.id.image_symbol, "field 'mImageSymbol'");
    target.mTextName = (TextView) finder.findRequiredView(source, R.id.text_name, "field 'mTextName'");
    target.mTextDescription = (TextView) finder.findRequiredView(source, R.id.text_description, "field 'mTextDescription'");
    target.mTextEndOfLife = (TextView) finder.findRequiredView(source, R.id.eol_message_in_collections, "field 'mTextEndOfLife'");
    target.mTextLoading = (TextView) finder.findRequiredView(source, R.id.text_loading, "field 'mTextLoading'");
    target.mTextLoadFailed = (TextView) finder.findRequiredView(source, R.id.text_load_failed, "field 'mTextLoadFailed'");
    target.mTextNoMatch = (TextView) finder.findRequiredView(source, R.id.text_no_match, "field 'mTextNoMatch'");
  }

  /**
   * Nulls every bound field so the fragment does not hold views from a destroyed layout; code that
   * runs after this must check the views for null before use.
   */
  public static void reset(com.renrilor.binder.android.ui.ContentListFragment target) {
    target.mRefreshLayout = null;
    target.mProgressRefresh = null;
    target.mListView = null;
    target.mEmptyView = null;
    target.mLayoutButtonBar = null;
    target.mViewAddCollection = null;
    target.mViewAddDocument = null;
    target.mViewHeader = null;
    target.mTextSymbol = null;
    target.mImageSymbol = null;
    target.mTextName = null;
    target.mTextDescription = null;
    target.mTextEndOfLife = null;
    target.mTextLoading = null;
    target.mTextLoadFailed = null;
    target.mTextNoMatch = null;
  }
}
