/*
 * Binds the views of HelpHighlightActivity's layout to its fields and wires their click handlers
 * to the activity's methods. inject looks up each view by id in source through the ButterKnife
 * Finder and casts it to the field's type. For interactive views it also attaches an inline
 * listener that calls back into the target. reset later clears the thirteen field references.
 * inject must run after the layout is set, since every lookup is required.
 */
package com.renrilor.binder.android.app;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

/**
 * An injector which handles the setting up of views
 * using ButterKnife for the HelpHighlightActivity class.
 *
 */
public class HelpHighlightActivity$$ViewInjector {

    /**
     * Sets up the injection for views in the HelpHighlightActivity
     */
    public static void inject(ButterKnife.Finder finder, final HelpHighlightActivity target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is absent, so a layout
        // missing any of these views stops injection at that view.
        view = finder.findRequiredView(source, R.id.selectable, "field 'mSelectableTextView', method 'onSelectableClick', and method 'onSelectableLongClick'");
        // A view of the wrong class here throws ClassCastException, and the same holds for every
        // cast below.
        target.mSelectableTextView = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() { // inlined
                    @Override public void onClick(android.view.View view) {
                        target.onSelectableClick();
                    }
                });
        // The long-click result is passed straight back, so the activity's return value decides
        // whether Android treats the long press as consumed; onSelectableLongClick always returns
        // true.
        view.setOnLongClickListener(
                new android.view.View.OnLongClickListener() { // inlined
                    @Override public boolean onLongClick(android.view.View view) {
                        return target.onSelectableLongClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.left_handle, "field 'mLeftHandle'");
        target.mLeftHandle = (ImageView) view;
        view = finder.findRequiredView(source, R.id.right_handle, "field 'mRightHandle'");
        target.mRightHandle = (ImageView) view;
        view = finder.findRequiredView(source, R.id.contextual_action_bar, "field 'mContextualActionBar'");
        target.mContextualActionBar = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.underline, "field 'mUnderline'");
        // Kept as a plain View, so any view type with this id is accepted; mColorPicker,
        // mDoneButton, mPicker and mCompleteTextView are handled the same way.
        target.mUnderline = view;
        view = finder.findRequiredView(source, R.id.color_picker, "field 'mColorPicker'");
        target.mColorPicker = view;
        view = finder.findRequiredView(source, R.id.done, "field 'mDoneButton' and method 'onDoneClick'");
        target.mDoneButton = view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() { // inlined
                    @Override public void onClick(android.view.View view) {
                        target.onDoneClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.picker, "field 'mPicker' and method 'onPickerClick'");
        target.mPicker = view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() { // inlined
                    @Override public void onClick(android.view.View view) {
                        // Unlike the other handlers, this one forwards the clicked view so the
                        // activity can place its palette popup relative to it.
                        target.onPickerClick(view);
                    }
                });
        view = finder.findRequiredView(source, R.id.action, "field 'mHighlighter' and method 'onHighlighterClick'");
        target.mHighlighter = (ImageButton) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() { // inlined
                    @Override public void onClick(android.view.View view) {
                        target.onHighlighterClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.return_button, "field 'mReturnButton' and method 'onReturnClick'");
        target.mReturnButton = (Button) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() { // inlined
                    @Override public void onClick(android.view.View view) {
                        target.onReturnClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.more_button, "field 'mMoreButton' and method 'onMoreClick'");
        target.mMoreButton = (Button) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() { // inlined
                    @Override public void onClick(android.view.View view) {
                        target.onMoreClick();
                    }
                });
        // The two onboarding text views get no listeners; the activity only makes them visible
        // when the tutorial ends.
        view = finder.findRequiredView(source, R.id.onboarding_complete, "field 'mCompleteTextView'");
        target.mCompleteTextView = view;
        view = finder.findRequiredView(source, R.id.onboarding_reminder, "field 'mReminderTextView'");
        target.mReminderTextView = (TextView) view;
    }

    /**
     * Clears only the field references; the listeners attached in inject stay on the views.
     */
    public static void reset(HelpHighlightActivity target) {
        target.mSelectableTextView = null;
        target.mLeftHandle = null;
        target.mRightHandle = null;
        target.mContextualActionBar = null;
        target.mUnderline = null;
        target.mColorPicker = null;
        target.mDoneButton = null;
        target.mPicker = null;
        target.mHighlighter = null;
        target.mReturnButton = null;
        target.mMoreButton = null;
        target.mCompleteTextView = null;
        target.mReminderTextView = null;
    }
}
