/*
 * Stand-in for the PDF SDK: told when the document info view is about to enter or exit editing
 * mode; true means the listener handles the change itself and the view does not switch.
 */
package com.pspdfkit.ui.documentinfo;

public interface OnDocumentInfoViewModeChangeListener {
    boolean onDocumentInfoViewEditingModeEnter();

    boolean onDocumentInfoViewEditingModeExit();
}
