/*
 * Stand-in for the PDF SDK: where text selection listeners are registered (the PdfFragment).
 */
package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

public interface TextSelectionManager {

    interface OnTextSelectionChangeListener {
        /**
         * Asked when a selection is made or cleared; false keeps a new selection from being
         * made.
         */
        boolean onTextSelectionChange(@Nullable TextSelection newSelection, @Nullable TextSelection currentSelection);
    }

    interface OnTextSelectionModeChangeListener {
        void onEnterTextSelectionMode(@NonNull TextSelectionController controller);

        void onExitTextSelectionMode(@NonNull TextSelectionController controller);
    }

    void addOnTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener listener);

    void addOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);
}
