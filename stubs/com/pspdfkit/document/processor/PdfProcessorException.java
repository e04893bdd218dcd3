/*
 * Stand-in for the PDF SDK: processing a document failed.
 */
package com.pspdfkit.document.processor;

public class PdfProcessorException extends Exception {
    public PdfProcessorException(String message) {
        super(message);
    }
}
