/*
 * Stand-in for the PDF SDK: a feature was used that the licence does not hold.
 */
package com.pspdfkit.exceptions;

public class InvalidPSPDFKitLicenseException extends RuntimeException {
    public InvalidPSPDFKitLicenseException(String message) {
        super(message);
    }
}
