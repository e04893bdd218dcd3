/*
 * Stand-in for the PDF SDK: a rect struct of a flatbuffer table, in PDF coordinates.
 */
package com.pspdfkit.framework;

public final class FlatbufferRect {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
