/*
 * Stand-in for the PDF SDK: selected text on a page, as one rect per line in PDF coordinates.
 */
package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public final class TextSelection {
    public final int pageIndex;
    @NonNull public final List<RectF> textBlocks;

    public TextSelection(int pageIndex, @NonNull List<RectF> textBlocks) {
        this.pageIndex = pageIndex;
        this.textBlocks = Collections.unmodifiableList(textBlocks);
    }
}
