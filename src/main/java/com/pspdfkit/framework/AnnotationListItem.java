/*
 * Captures one Annotation as a list row. The constructor copies its identifiers, text, color, type
 * and icon name and formats its creation date once; after that the row never reads the annotation
 * again. Several fields stay public and mutable so callers can update contents, color, icon, flags
 * and review summary in place, while checked is toggled through setChecked. equals and hashCode
 * cover the same twelve fields, so two rows match only when every visible value and both flags
 * agree.
 */
package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.text.DateFormat;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public final class AnnotationListItem implements AnnotationItem {

    public final int objectNumber;

    @Nullable
    public final String subject;

    @Nullable
    private final String creator;

    @Nullable
    private final String creationDate;

    @Nullable
    public AnnotationReviewSummary reviewSummary;

    /**
     * Starts as an empty EnumSet, and getStates returns this same set, so callers add or remove
     * flags on the item directly.
     */
    @NonNull
    public Set<AnnotationModel.AnnotationItemHolder.AnnotationFlag> states = EnumSet.noneOf(AnnotationModel.AnnotationItemHolder.AnnotationFlag.class);

    @ColorInt
    public int color;

    @Nullable
    public String iconName = null;

    private boolean checked = false;

    private final boolean modifiable;

    @Nullable
    public String contents;

    @NonNull
    public final AnnotationType type;

    public AnnotationListItem(@NonNull final Annotation annotation, @Nullable final AnnotationReviewSummary reviewSummary, final boolean modifiable) {
        this.objectNumber = annotation.getObjectNumber();
        this.subject = annotation.getSubject();
        this.creator = annotation.getCreator();
        // Formats with the default locale at construction time, using medium date style and short
        // time style, so the stored text does not follow later locale changes.
        this.creationDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(annotation.getCreatedDate());
        this.contents = annotation.getContents();
        this.color = annotation.getColor();
        this.type = annotation.getType();
        // Only note annotations carry an icon name; for every other type iconName stays null.
        if (annotation instanceof NoteAnnotation) {
            iconName = ((NoteAnnotation) annotation).getIconName();
        }
        this.reviewSummary = reviewSummary;
        this.modifiable = modifiable;
    }

    @Override
    public final int getObjectNumber() {
        return objectNumber;
    }

    @Nullable
    @Override
    public final String getCreator() {
        return creator;
    }

    @Nullable
    @Override
    public final String getCreationDate() {
        return creationDate;
    }

    @Nullable
    @Override
    public final String getContents() {
        return contents;
    }

    @Override
    public final void setContents(@Nullable final String contents) {
        this.contents = contents;
    }

    @NonNull
    @Override
    public final Set<AnnotationModel.AnnotationItemHolder.AnnotationFlag> getStates() {
        return states;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final boolean isReadOnly() {
        // Always false here, whatever modifiable flag was passed to the constructor.
        return false;
    }

    @Override
    public final void setChecked(final boolean checked) {
        this.checked = checked;
    }

    @Nullable
    @Override
    public final AnnotationReviewSummary getReviewSummary() {
        return reviewSummary;
    }

    @Override
    public final boolean isModifiable() {
        return modifiable;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AnnotationListItem item = (AnnotationListItem) o;
        // Includes checked and the public mutable fields, so toggling selection or editing
        // contents makes an item unequal to a copy taken before the change.
        return objectNumber == item.objectNumber &&
                color == item.color &&
                checked == item.checked &&
                modifiable == item.modifiable &&
                Objects.equals(subject, item.subject) &&
                Objects.equals(creator, item.creator) &&
                Objects.equals(creationDate, item.creationDate) &&
                Objects.equals(contents, item.contents) &&
                Objects.equals(reviewSummary, item.reviewSummary) &&
                Objects.equals(states, item.states) &&
                type == item.type &&
                Objects.equals(iconName, item.iconName);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares; because several are mutable, an item
        // changed while held in a hash-based set or map can no longer be found there.
        return Objects.hash(objectNumber, subject, creator, creationDate, contents, reviewSummary, states, color, type, iconName, checked, modifiable);
    }
}
