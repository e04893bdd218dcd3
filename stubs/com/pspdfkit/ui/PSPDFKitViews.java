/*
 * Stand-in for the PDF SDK: the views a PDF activity can toggle.
 */
package com.pspdfkit.ui;

public final class PSPDFKitViews {

    private PSPDFKitViews() {
    }

    public enum Type {
        VIEW_THUMBNAIL_GRID,
        VIEW_SEARCH,
        VIEW_OUTLINE
    }
}
