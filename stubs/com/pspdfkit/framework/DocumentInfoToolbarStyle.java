/*
 * Stand-in for the PDF SDK: the colours of the document info toolbar.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

public final class DocumentInfoToolbarStyle {
    @ColorInt public final int backgroundColor;
    @ColorInt public final int textColor;
    /** The background darkened by a fifth, for the status bar. */
    @ColorInt public final int statusBarColor;

    public DocumentInfoToolbarStyle(@NonNull Context context) {
        backgroundColor = ContextCompat.getColor(context, R.color.pspdf__document_info_toolbar_background);
        textColor = ContextCompat.getColor(context, R.color.pspdf__color_white);
        statusBarColor = Color.rgb(Color.red(backgroundColor) * 4 / 5, Color.green(backgroundColor) * 4 / 5, Color.blue(backgroundColor) * 4 / 5);
    }
}
