/*
 * Connects HelpNoteActivity's instruction text to its field and routes clicks on the okay button
 * and the intro overlay to onOkayClick and onOverlayClick. Each lookup is required, so a missing
 * id stops injection.
 */
package com.renrilor.binder.android.app;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

/**
 * An injector which handles the setting up of views
 * using ButterKnife for the HelpNoteActivity class.
 *
 */
public class HelpNoteActivity$$ViewInjector {
    /**
     * Sets up the injection for views in the HelpNoteActivity
     */
    public static void inject(ButterKnife.Finder finder, final HelpNoteActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.onboarding_instructions, "field 'mInstructions'");
        target.mInstructions = (TextView) view;
        // Only a listener is attached here; the button is not stored on the activity.
        view = finder.findRequiredView(source, R.id.okay_button, "method 'onOkayClick'");
        view.setOnClickListener(
                new android.view.View.OnClickListener() { // inlined
                    @Override public void onClick(android.view.View view) {
                        target.onOkayClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.onboarding_intro_modal, "method 'onOverlayClick'");
        view.setOnClickListener(
                new android.view.View.OnClickListener() { // inlined
                    @Override public void onClick(android.view.View view) {
                        target.onOverlayClick();
                    }
                });
    }

    /**
     * Clears mInstructions alone, since it is the only view kept in a field.
     */
    public static void reset(HelpNoteActivity target) {
        target.mInstructions = null;
    }
}
