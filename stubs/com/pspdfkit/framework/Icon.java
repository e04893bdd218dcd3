/*
 * Stand-in for the PDF SDK: a note icon: its name in the PDF (/Name) and its drawable.
 */
package com.pspdfkit.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public interface Icon {
    @DrawableRes
    int getDrawableRes();

    @NonNull
    String getName();
}
