/*
 * Stand-in for the PDF SDK: the model of the note editor's icon and review state pickers.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface IconProvider {
    @NonNull
    List<AnnotationModel.IconItemHolder.AnnotationState> getStateList();

    void setStateList(List<AnnotationModel.IconItemHolder.AnnotationState> stateList);

    AnnotationModel.IconItemHolder.AnnotationState getState();

    void setState(@NonNull AnnotationModel.IconItemHolder.AnnotationState state);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    @Nullable
    Icon getSelectedIcon();

    void selectIconByName(@Nullable String iconName);

    @NonNull
    String getText();

    void setText(@NonNull String text);

    @NonNull
    Icon[] getIcons();
}
