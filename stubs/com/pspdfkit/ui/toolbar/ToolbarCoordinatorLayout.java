/*
 * Stand-in for the PDF SDK: the layout that holds a PDF activity's toolbars.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ToolbarCoordinatorLayout extends FrameLayout {
    public ToolbarCoordinatorLayout(Context context) {
        super(context);
    }

    public ToolbarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
