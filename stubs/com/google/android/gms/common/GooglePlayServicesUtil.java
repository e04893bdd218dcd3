/*
 * Stand-in for the device-services library's availability check (com.google.android.gms.common).
 * On this device the services are always present; the error dialog says which status code the
 * services reported, for any caller that gets one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** This device has the services, so the answer is {@link ConnectionResult#SUCCESS}. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog telling the user that the device services are unavailable. There is nothing to
     * install here, so the request code starts no activity; cancelling the dialog reaches
     * {@code cancelListener}.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Device services are unavailable (status " + errorCode + ").")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
