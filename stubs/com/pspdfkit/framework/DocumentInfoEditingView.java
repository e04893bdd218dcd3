/*
 * Stand-in for the PDF SDK: the editing side of the document info view: entering editing mode
 * makes the editable values editable, exiting makes them plain again.
 */
package com.pspdfkit.framework;

public interface DocumentInfoEditingView {
    void enterEditingMode();

    void exitEditingMode();
}
