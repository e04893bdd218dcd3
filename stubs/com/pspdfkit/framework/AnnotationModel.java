/*
 * Stand-in for the PDF SDK: the parts shared by the models of the annotation list and the note
 * editor.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.note.AuthorState;

public interface AnnotationModel {

    /** Something that can be switched on and off. */
    interface Enableable {
        boolean isEnabled();
    }

    interface AnnotationItemHolder {
        /** What an annotation list item shows about its annotation besides its text. */
        enum AnnotationFlag {
            HIDDEN,
            LOCKED,
            READONLY
        }
    }

    interface IconItemHolder {
        /** A review state a note can be set to. */
        final class AnnotationState {
            @NonNull public final AuthorState authorState;

            public AnnotationState(@NonNull AuthorState authorState) {
                this.authorState = authorState;
            }
        }
    }
}
