/*
 * Stand-in for the PDF SDK: drawable and dimension helpers.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

public final class DrawableResolver {
    private DrawableResolver() {
    }

    /** A fresh (mutable) copy of the drawable, or null for resource 0. */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int drawableRes) {
        if (drawableRes == 0) {
            return null;
        }
        final Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        return drawable == null ? null : drawable.mutate();
    }

    /** Turns a size in dp into pixels. */
    public static float convertDimension(@NonNull Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
