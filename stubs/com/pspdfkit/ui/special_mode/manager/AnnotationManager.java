/*
 * Stand-in for the PDF SDK: where annotation selection and annotation change listeners are
 * registered (the PdfFragment).
 */
package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

public interface AnnotationManager {

    interface OnAnnotationSelectedListener {
        /** Asked before an annotation is selected; false keeps it from being selected. */
        boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean fromUser);

        void onAnnotationSelected(@NonNull Annotation annotation, boolean fromUser);
    }

    interface OnAnnotationDeselectedListener {
        void onAnnotationDeselected(@NonNull Annotation annotation, boolean fromUser);
    }

    void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);
}
