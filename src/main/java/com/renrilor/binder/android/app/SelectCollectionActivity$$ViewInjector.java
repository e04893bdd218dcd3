/*
 * Binds the views of SelectCollectionActivity's layout to the activity's fields and attaches click
 * listeners that call its onClickNew, onClickOk and onClickCancel methods. inject must run after
 * the activity has set its content view, since every lookup goes through findRequiredView on that
 * source. reset nulls the same eight fields that inject assigned.
 */
package com.renrilor.binder.android.app;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectCollectionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SelectCollectionActivity target, Object source) {
    View view;
    // The message string names the field and the method bound to this id, so an error about a
    // missing view points at both.
    view = finder.findRequiredView(source, R.id.select_collection_new, "field '_buttonNewCollection' and method 'onClickNew'");
    // The local `view` is reused: the same view is stored in the field and then given the listener
    // below.
    target._buttonNewCollection = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClickNew();
        }
      });
    target._viewNavigateUp = finder.findRequiredView(source, R.id.select_collection_navigate_up, "field '_viewNavigateUp'");
    target._iconArrowLeft = (ImageView) finder.findRequiredView(source, R.id.select_collection_arrow_left, "field '_iconArrowLeft'");
    target._textViewCollectionName = (TextView) finder.findRequiredView(source, R.id.current_collection_name, "field '_textViewCollectionName'");
    target._textViewInitialCollection = (TextView) finder.findRequiredView(source, R.id.initial_collection, "field '_textViewInitialCollection'");
    target._listView = (StickyListHeadersListView) finder.findRequiredView(source, R.id.collections_list, "field '_listView'");
    target._collectionListEmptyView = finder.findRequiredView(source, R.id.collection_list_empty, "field '_collectionListEmptyView'");
    view = finder.findRequiredView(source, R.id.select_collection_ok, "field '_buttonOk' and method 'onClickOk'");
    target._buttonOk = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClickOk();
        }
      });
    // The cancel button has no field, only a listener, which is why reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.select_collection_cancel, "method 'onClickCancel'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClickCancel();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  public static void reset(SelectCollectionActivity target) {
    target._buttonNewCollection = null;
    target._viewNavigateUp = null;
    target._iconArrowLeft = null;
    target._textViewCollectionName = null;
    target._textViewInitialCollection = null;
    target._listView = null;
    target._collectionListEmptyView = null;
    target._buttonOk = null;
  }
}
