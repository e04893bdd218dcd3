/*
 * Stand-in for the PDF SDK: view helpers.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** Hides the soft keyboard shown for the view's window. */
    public static void hideKeyboard(@NonNull View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
