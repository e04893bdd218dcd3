/*
 * Pairs each note message with its text and color resources. OnboardingSaveUtil builds preference
 * keys from the constant names, so renaming a constant loses its saved dismissal.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import com.renrilor.binder.android.R;

public enum NoteCroutonType {
    AutoSave(R.string.crouton_text_note_saved, R.color.crouton_green),
    EmptyNotCreated(R.string.crouton_text_empty_note_not_created, R.color.crouton_red);

    public final int messageResId;
    public final int colourResId;
    NoteCroutonType(int messageResId, int colourResId) {
        this.messageResId = messageResId;
        this.colourResId = colourResId;
    }
}
