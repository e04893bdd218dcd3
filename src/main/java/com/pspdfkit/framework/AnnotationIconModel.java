/*
 * Keeps the mutable settings an IconProvider exposes: an enabled flag, a text value, a current
 * state with the list of states to offer, and a selected icon drawn from one fixed static
 * catalogue of twelve named icons. The catalogue is shared by every instance; getIcons hands it
 * out and selectIconByName resolves names against it, so both always agree. Each catalogue entry
 * resolves its drawable id once, when the class is initialized.
 */
package com.pspdfkit.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public final class AnnotationIconModel implements IconProvider {

    @Nullable
    private Icon selectedIcon;
    private boolean enabled = false;

    @NonNull
    private String text = "";
    /**
     * Stays null until setState is first called, so getState can return null even though the
     * setter takes a non-null value.
     */
    private AnnotationModel.IconItemHolder.AnnotationState state;
    @NonNull
    private List<AnnotationModel.IconItemHolder.AnnotationState> stateList = Collections.emptyList();

    @NonNull
    @Override
    public final List<AnnotationModel.IconItemHolder.AnnotationState> getStateList() {
        return stateList;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Nullable
    @Override
    public final Icon getSelectedIcon() {
        return this.selectedIcon;
    }

    @Override
    public final void selectIconByName(@Nullable final String iconName) {
        // Starts at null, and the loop visits every entry without stopping, so a null or unknown
        // name clears the selection; calling equals on a real name with a null argument simply
        // yields false.
        Icon newSelectedIcon = null;
        for (final Icon icon : ICONS) {
            if (icon.getName().equals(iconName)) {
                newSelectedIcon = icon;
            }
        }
        selectedIcon = newSelectedIcon;
    }

    @Override
    public final AnnotationModel.IconItemHolder.AnnotationState getState() {
        return state;
    }

    @Override
    public final void setState(@NonNull AnnotationModel.IconItemHolder.AnnotationState state) {
        this.state = state;
    }

    @NonNull
    @Override
    public final String getText() {
        return text;
    }

    @Override
    public final void setText(@NonNull String text) {
        this.text = text;
    }

    /**
     * Stores the caller's list as given, so later changes to that list show through getStateList.
     */
    @Override
    public final void setStateList(final List<AnnotationModel.IconItemHolder.AnnotationState> stateList) {
        this.stateList = stateList;
    }

    @NonNull
    @Override
    public final Icon[] getIcons() {
        // Returns the shared static array itself, so writing into it changes the catalogue for
        // every instance.
        return ICONS;
    }

    private static final Icon[] ICONS = new Icon[]{
            new IconItem("Comment"),
            new IconItem("RightPointer"),
            new IconItem("RightArrow"),
            new IconItem("Check"),
            new IconItem("Circle"),
            new IconItem("Cross"),
            new IconItem("Insert"),
            new IconItem("NewParagraph"),
            new IconItem("Note"),
            new IconItem("Paragraph"),
            new IconItem("Help"),
            new IconItem("Star"),
    };

    static final class IconItem implements Icon {

        @DrawableRes
        private final int drawableRes;

        @NonNull
        private final String name;

        IconItem(@NonNull final String name) {
            this.drawableRes = IconResources.getResourceId(name);
            this.name = name;
        }

        @DrawableRes
        @Override
        public final int getDrawableRes() {
            return drawableRes;
        }

        @NonNull
        @Override
        public final String getName() {
            return name;
        }
    }
}
