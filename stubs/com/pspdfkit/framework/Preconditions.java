/*
 * Stand-in for the PDF SDK: argument checks.
 */
package com.pspdfkit.framework;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
