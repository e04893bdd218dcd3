/*
 * Stand-in for the PDF SDK: a note (a PDF text annotation): an icon at a rect with its text.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NoteAnnotation extends Annotation {

    @NonNull private final RectF rect;
    @Nullable private final String iconName;

    public NoteAnnotation(int pageIndex, @NonNull RectF rect, @Nullable String contents, @Nullable String iconName) {
        super(AnnotationType.NOTE, pageIndex, 0xFFFFD54F);
        this.rect = new RectF(rect);
        this.iconName = iconName;
        setContents(contents);
    }

    @NonNull
    @Override
    public RectF getBoundingBox() {
        return new RectF(rect);
    }

    /** The icon's name ("Comment", "Note" ...), or null for the default icon. */
    @Nullable
    public String getIconName() {
        return iconName;
    }
}
