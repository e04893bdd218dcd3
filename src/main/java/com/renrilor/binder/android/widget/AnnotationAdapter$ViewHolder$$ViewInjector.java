/*
 * Fills an AnnotationAdapter.ViewHolder with ButterKnife. It finds the icon, colour swatch and
 * text views in a row by id and casts them to the holder's field types. A matching reset method
 * nulls the same three fields.
 */
package com.renrilor.binder.android.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class AnnotationAdapter$ViewHolder$$ViewInjector
{
   public static void inject(ButterKnife.Finder finder, final AnnotationAdapter.ViewHolder target, Object source)
   {
      View view;
      // findRequiredView fails when the id is absent, and the quoted field name goes into that
      // failure message.
      view = finder.findRequiredView(source, R.id.img_annotation_type, "field 'type'");
      target.type = (ImageView) view;
      view = finder.findRequiredView(source, R.id.view_colour, "field 'colour'");
      target.colour = view;
      view = finder.findRequiredView(source, R.id.text_annotation_text, "field 'text'");
      target.text = (TextView) view;
   }

   /**
    * Drops the references so the holder no longer points at the row's views.
    */
   public static void reset(AnnotationAdapter.ViewHolder target)
   {
      target.type = null;
      target.colour = null;
      target.text = null;
   }
}
