/*
 * Stand-in for the PDF SDK: the toolbar of the document info dialog.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

@SuppressLint("ViewConstructor")
public final class DocumentInfoToolbar extends Toolbar {

    @NonNull private final DocumentInfoToolbarStyle style;

    public DocumentInfoToolbar(@NonNull Context context, @NonNull DocumentInfoToolbarStyle style) {
        super(context);
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        setTitleTextColor(style.textColor);
    }

    /** Colours the window's status bar to go with the toolbar. */
    public void setStatusBarColorMatchingTheToolbarBackground(@Nullable Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(style.statusBarColor);
        }
    }

    public void setMenuItemVisible(@IdRes int itemId, boolean visible) {
        final MenuItem item = getMenu().findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
