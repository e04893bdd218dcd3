/*
 * Shows coloured crouton banners over an AppCompatActivity. showCrouton waits DELAY_MILLIS on a
 * Handler before doShowCrouton does the work. doShowCrouton inflates the default crouton layout
 * and pads its top so it is not hidden under an overlaid action bar or status bar. It then sets
 * the text and the Type's background colour and shows the banner. The padding comes from the
 * theme's action bar overlay attribute, the action bar's current height, the decor view's system
 * UI flags and the window's visible frame.
 */
package com.renrilor.binder.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Different types of crouton are requested through this class. Valid types of
 * crouton can be found in BinderCroutons.Type.
 */
public class BinderCroutons {
    public enum Type {
        Alert(R.color.crouton_red),
        Confirm(R.color.crouton_green),
        Info(R.color.crouton_blue);

        public final int backgroundColourResId;

        Type(int backgroundColourResId) {
            this.backgroundColourResId = backgroundColourResId;
        }
    }

    public static final int DELAY_MILLIS = 350;

    /**
     * Crouton with an AppCompatActivity fails to show the crouton immediately if the keyboard is visible,
     * so the crouton is shown after a delay of DELAY_MILLIS.
     */
    public static void showCrouton(final AppCompatActivity activity, final CharSequence text, final Type type) {
        // new Handler() binds to the calling thread's Looper, so showCrouton must be called from a
        // thread that has one, normally the main thread. The runnable holds the activity until it
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doShowCrouton(activity, text, type);
            }
        }, DELAY_MILLIS);
    }

    private static void doShowCrouton(AppCompatActivity activity, CharSequence text, Type type) {
        View cView = activity.getLayoutInflater().inflate(R.layout.crouton_default, null);
        // Padding is added before Crouton.make is given the view, so the banner is built with its
        // final top offset.
        adjustCroutonHeight(activity, cView);

        Crouton crouton = Crouton.make(activity, cView);
        ((TextView) (cView.findViewById(R.id.crouton_text))).setText(text);
        // The Type selects the colour resource, for example Alert resolves R.color.crouton_red.
        cView.setBackgroundColor(activity.getResources().getColor(type.backgroundColourResId));
        crouton.show();
    }

    /*===============================================================================
     * ADJUST CROUTON HEIGHT TO ACCOUNT FOR OVERLAID ACTION BAR AND SYSTEM BAR
     *==============================================================================*/
    private static boolean sImmersiveModeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    public static void adjustCroutonHeight(AppCompatActivity activity, View view) {
        int paddingTop = 0;

        if(isActionBarOverlayed(activity)) {
            int actionBarHeight = activity.getSupportActionBar().getHeight();
            paddingTop += actionBarHeight;
            AppLog.i("crouton", "Adding " + actionBarHeight + " to compensate for translucent action bar");
        }
        // The KITKAT check short-circuits, so the JELLY_BEAN-level system UI flags are only read
        // on KITKAT or later.
        if(sImmersiveModeSupported && isSystemBarOverlayed(activity)) {
            int statusBarHeight = getSystemBarHeight(activity);
            paddingTop += statusBarHeight;
            AppLog.i("crouton", "Adding " + statusBarHeight + " to compensate for system bar");
        }

        // Padding is changed only when something overlaps, and the amount is added to the layout's
        // own top padding. For example, a 112 px action bar plus a 48 px status bar adds 160.
        if(paddingTop != 0) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + paddingTop,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    private static boolean isActionBarOverlayed(AppCompatActivity activity) {
        // The theme can declare an overlay even when the bar is hidden, so the bar must also be
        // non-null and currently showing.
        return activity.getSupportActionBar() != null
                && windowActionBarOverlay(activity)
                && activity.getSupportActionBar().isShowing();
    }

    private static boolean windowActionBarOverlay(Activity activity) {
        int[] attrs = { android.R.attr.windowActionBarOverlay };
        TypedValue actionBarStyle = new TypedValue();
        // The theme's actionBarStyle resolves to a style id in actionBarStyle.data.
        // windowActionBarOverlay is then read from that style and defaults to false. recycle
        // returns the TypedArray after use.
        activity.getTheme().resolveAttribute(android.R.attr.actionBarStyle, actionBarStyle, true);
        TypedArray array = activity.getTheme().obtainStyledAttributes(actionBarStyle.data, attrs);
        boolean value = array.getBoolean(0, false);
        array.recycle();
        return value;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static boolean isSystemBarOverlayed(Activity activity) {
        int systemUiVis = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The bar counts as overlaid only when the layout is stable and extends under the status
        // bar (LAYOUT_FULLSCREEN), while the status bar itself is not hidden (FULLSCREEN clear).
        return (systemUiVis & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0
                && (systemUiVis & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                && (systemUiVis & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    private static int getSystemBarHeight(Activity activity) {
        Rect visibleRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        // The top of the window's visible display frame is the height the status bar takes at the
        // top of the window.
        return visibleRect.top;
    }
}
