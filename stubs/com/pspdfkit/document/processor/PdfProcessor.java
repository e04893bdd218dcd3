/*
 * Stand-in for the PDF SDK: the document processor (which writes changed copies of documents). Only
 * its progress report is used here.
 */
package com.pspdfkit.document.processor;

public final class PdfProcessor {

    private PdfProcessor() {
    }

    /** How far processing has come: the processor at work out of all of them. */
    public static final class ProcessorProgress {
        public final int processorIndex;
        public final int processorCount;

        public ProcessorProgress(int processorIndex, int processorCount) {
            this.processorIndex = processorIndex;
            this.processorCount = processorCount;
        }
    }
}
