/*
 * Stand-in for the PDF SDK: string lookup.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

public final class TextResolver {
    private TextResolver() {
    }

    /** The string resource, from the view's context when a view is given. */
    @NonNull
    public static String getString(@NonNull Context context, @StringRes int stringRes, @Nullable View view) {
        return (view != null ? view.getContext() : context).getString(stringRes);
    }
}
