/*
 * Stand-in for the PDF SDK: a PDF version as the native engine takes it.
 */
package com.pspdfkit.framework.jni;

public final class NativePDFVersion {
    public final byte majorVersion;
    public final byte minorVersion;

    public NativePDFVersion(byte majorVersion, byte minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }
}
