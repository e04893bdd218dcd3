/*
 * Stand-in for the PDF SDK: device helpers.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** A tablet is a screen at least 600dp wide on its shortest side. */
    public static boolean isTablet(@NonNull Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
