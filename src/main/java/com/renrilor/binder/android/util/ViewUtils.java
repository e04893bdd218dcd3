/*
 * Static helpers for EditText errors and the soft keyboard. Error text is set from a string or a
 * string resource, and it can be saved into a state Bundle and cleared. The keyboard is shown at
 * once, or after the view gains focus, and it can be hidden again. Each keyboard call gets the
 * InputMethodManager from the view's own Context. The result of a show request is logged through a
 * ResultReceiver whose callbacks run on the main Looper.
 */
package com.renrilor.binder.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renrilor.android.common.log.AppLog;

public class ViewUtils
{
    private static final String TAG = ViewUtils.class.getName();

    /**
     * Resolves the resource with the view's Context and passes the text to the string overload. A
     * null view is skipped before the lookup, so no Context is touched.
     */
    public static void setError(EditText view, int errorStringId, Drawable errorIcon)
    {
        if (view != null)
        {
            final String error = view.getContext().getString(errorStringId);
            setError(view, error, errorIcon);
        }        
    }
    
    public static void setError(final EditText view, final String error, final Drawable errorIcon)
    {
        // Null or empty text is ignored, so this overload cannot clear an error: calling it with
        // "" leaves any existing error showing.
        if (!TextUtils.isEmpty(error) && view != null)
        {
            view.setError(error, errorIcon);
        }
    }
    
    /**
     * Copies the field's current error text into the Bundle under the given key, then clears the
     * error. The error is cleared even when there was none. The Bundle must be non-null whenever
     * the field has an error. Passing the stored text back to setError restores it.
     */
    public static void saveError(Bundle stateBundle, final String formatStringId, final EditText field)
    {
        if (field != null)
        {
            CharSequence fieldError = field.getError();
            if (fieldError != null)
            {
                stateBundle.putString(formatStringId, fieldError.toString());
            }
            field.setError(null);
        }
    }

    public static void showSoftInput(final View view)
    {
        final InputMethodManager manager = getInputMethodManager(view);
        // showSoftInput returns false when the request is not accepted. The receiver only logs the
        // result code; nothing acts on it.
        final boolean shown = manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT, logResult());

        if (!shown)
        {
            AppLog.e(TAG, "Failed to show keyboard!");
        }
    }

    public static void showSoftInputWithFocus(final View view)
    {
        // Replaces any focus listener already on the view. The listener stays attached, so every
        // later focus gain asks for the keyboard again, not only the one triggered below.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View aView, boolean hasFocus)
            {
                if (hasFocus && aView == view)
                {
                    final boolean shown = getInputMethodManager(aView).showSoftInput(aView, InputMethodManager.SHOW_IMPLICIT, logResult());

                    if (!shown)
                    {
                        AppLog.e(TAG, "Failed to show keyboard!");
                    }
                }
            }
        });

        // requestFocus returns false if the view cannot take focus. Then the listener never fires
        // and no keyboard is requested.
        if (!view.requestFocus())
        {
            AppLog.e(TAG, "requestFocus() failed! - View did not take focus!");
        }
    }

    /**
     * A new receiver is made for each request. Its Handler on the main Looper makes the log
     * callback run on the main thread, whatever thread called.
     */
    private static ResultReceiver logResult()
    {
        return new ResultReceiver(new Handler(Looper.getMainLooper()))
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                AppLog.i(TAG, "onReceiveResult(" + resultCode + ", " + resultData + ")");
            }
        };

    }

    public static void hideSoftInput(final View view)
    {
        // Flags 0 means the keyboard is hidden without restrictions. The token comes from the
        // window the view is attached to.
        getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(final View view)
    {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
