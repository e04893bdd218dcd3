/*
 * A FrameLayout whose horizontal position can be read and set as a fraction of its own width. This
 * lets an animator slide it by widths instead of pixels.
 */
package com.renrilor.binder.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AnimatedFrameLayout extends FrameLayout
{

    public AnimatedFrameLayout(Context context)
    {
        super(context);
    }

    public AnimatedFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AnimatedFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public float getXFraction()
    {
        final int width = getWidth();
        // The fraction is x divided by width. For example, x 100 with width 200 gives 0.5. Before
        // layout the width is 0, and 0 is returned instead of dividing by zero.
        return width != 0 ? getX() / width : 0;
    }

    public void setXFraction(float xFraction)
    {
        final int width = getWidth();
        // Before the view has a width, it is placed at x -9999 whatever fraction is passed.
        setX((width > 0) ? (xFraction * width) : -9999);
    }
}
