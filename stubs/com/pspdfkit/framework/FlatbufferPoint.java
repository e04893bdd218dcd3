/*
 * Stand-in for the PDF SDK: a point struct of a flatbuffer table.
 */
package com.pspdfkit.framework;

public final class FlatbufferPoint {
    private float x;
    private float y;

    public FlatbufferPoint set(float x, float y) {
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
