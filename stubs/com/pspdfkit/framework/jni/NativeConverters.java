/*
 * Stand-in for the PDF SDK: turns Java values into what the native engine takes.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import com.pspdfkit.document.DocumentPermissions;

import java.util.EnumSet;

public final class NativeConverters {
    private NativeConverters() {
    }

    /** The permissions as the bits of the PDF /P entry. */
    public static int permissionsToNativePermissions(@NonNull EnumSet<DocumentPermissions> permissions) {
        int bits = 0;
        for (DocumentPermissions p : permissions) {
            bits |= p.bit;
        }
        return bits;
    }
}
