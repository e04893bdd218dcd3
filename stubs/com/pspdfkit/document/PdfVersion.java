/*
 * Stand-in for the PDF SDK: a PDF version (the header's "%PDF-major.minor") and the longest
 * encryption key it allows: 40 bits up to 1.3, 128 bits for 1.4 to 1.6, 256 bits from 1.7.
 */
package com.pspdfkit.document;

public final class PdfVersion {
    private final int majorVersion;
    private final int minorVersion;

    public PdfVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getMaxEncryptionKeyLength() {
        if (majorVersion < 1 || (majorVersion == 1 && minorVersion <= 3)) {
            return 40;
        }
        return majorVersion == 1 && minorVersion <= 6 ? 128 : 256;
    }
}
