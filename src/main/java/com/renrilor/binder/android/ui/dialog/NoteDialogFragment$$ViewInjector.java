/*
 * Binds NoteDialogFragment's view fields and click handlers to views found in a source, and clears
 * those fields again. inject looks up the note text field and the option bar, then wires the
 * overflow and save buttons to the fragment's handlers. reset only nulls the two fields and leaves
 * the listeners in place.
 */
package com.renrilor.binder.android.ui.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class NoteDialogFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final NoteDialogFragment target, Object source)
    {
        // findRequiredView fails when the id is absent from the source; the string names the
        // member for that failure message.
        target.mText = (EditText) finder.findRequiredView(source, R.id.text_note, "field 'mText'");
        target.mOptionBar = finder.findRequiredView(source, R.id.option_bar, "field 'mOptionBar'");
        View view;
        view = finder.findRequiredView(source, R.id.overflow_button, "method 'onOverflowClick'");
        view.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        target.onOverflowClick(v);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.save_button, "method 'onSaveClick'");
        view.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        target.onSaveClick();
                    }
                }
        );
    }

    public static void reset(NoteDialogFragment target)
    {
        target.mText = null;
        target.mOptionBar = null;
    }
}
