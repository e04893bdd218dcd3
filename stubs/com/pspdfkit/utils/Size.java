/*
 * Stand-in for the PDF SDK: a width and a height, in PDF points for page sizes.
 */
package com.pspdfkit.utils;

public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
