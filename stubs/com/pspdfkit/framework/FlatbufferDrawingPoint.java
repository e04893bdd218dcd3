/*
 * Stand-in for the PDF SDK: a point of a drawn line in a flatbuffer table.
 */
package com.pspdfkit.framework;

public final class FlatbufferDrawingPoint {
    private float x;
    private float y;

    public FlatbufferDrawingPoint set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
