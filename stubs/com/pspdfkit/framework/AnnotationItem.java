/*
 * Stand-in for the PDF SDK: a row of the annotation list.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.Set;

public interface AnnotationItem {
    int getObjectNumber();

    @Nullable
    String getCreator();

    @Nullable
    String getCreationDate();

    @Nullable
    String getContents();

    void setContents(@Nullable String contents);

    @NonNull
    Set<AnnotationModel.AnnotationItemHolder.AnnotationFlag> getStates();

    boolean isChecked();

    void setChecked(boolean checked);

    boolean isReadOnly();

    @Nullable
    AnnotationReviewSummary getReviewSummary();

    boolean isModifiable();
}
