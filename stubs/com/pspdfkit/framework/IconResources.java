/*
 * Stand-in for the PDF SDK: the drawables of the standard note icons. The stand-in has one plain
 * placeholder drawable for all of them.
 */
package com.pspdfkit.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

import java.util.Arrays;
import java.util.List;

public final class IconResources {

    /** The note icon names of the PDF format. */
    private static final List<String> NAMES = Arrays.asList("Comment", "RightPointer", "RightArrow", "Check",
            "Circle", "Cross", "Insert", "NewParagraph", "Note", "Paragraph", "Help", "Star", "Key");

    private IconResources() {
    }

    /** The drawable of a note icon, or 0 for a name that is not a note icon. */
    @DrawableRes
    public static int getResourceId(@NonNull String name) {
        return NAMES.contains(name) ? R.drawable.pspdf__ic_note_icon : 0;
    }
}
