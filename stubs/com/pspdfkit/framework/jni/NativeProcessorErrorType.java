/*
 * Stand-in for the PDF SDK: why the native document processor failed.
 */
package com.pspdfkit.framework.jni;

public enum NativeProcessorErrorType {
    UNKNOWN,
    CANCELLED,
    INPUT_ERROR,
    OUTPUT_ERROR
}
