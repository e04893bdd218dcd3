/*
 * Checked exception that carries only a detail message and no cause.
 */
package com.renrilor.binder.android.pdf.annotation.util;

public class AnnotationParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public AnnotationParseException(String detailMessage)
    {
        super(detailMessage);
    }
}
