/*
 * Serves as a placeholder row with no annotation behind it: every getter returns a fixed value and
 * both setters ignore their input, so repeated reads never change.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.HashSet;
import java.util.Set;

/**
 * Empty, read-only annotation item.
 */
public final class EmptyAnnotationItem implements AnnotationItem {

    @NonNull
    @Override
    public final Set<AnnotationModel.AnnotationItemHolder.AnnotationFlag> getStates() {
        // Builds a fresh set on every call, so flags a caller adds to it never appear in what the
        // next call returns.
        return new HashSet<>();
    }

    @Override
    public final boolean isChecked() {
        return false;
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final int getObjectNumber() {
        // Every instance returns object number 0, so these items cannot be told apart by number.
        return 0;
    }

    @Nullable
    @Override
    public final AnnotationReviewSummary getReviewSummary() {
        return null;
    }

    @NonNull
    @Override
    public final String getContents() {
        return "";
    }

    @Override
    public final void setContents(@Nullable String contents) {

    }

    @NonNull
    @Override
    public final String getCreator() {
        return "";
    }

    @NonNull
    @Override
    public final String getCreationDate() {
        return "";
    }

    @Override
    public final void setChecked(boolean checked) {

    }

    @Override
    public final boolean isModifiable() {
        return true;
    }
}
