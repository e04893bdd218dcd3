/*
 * Stand-in for the PDF SDK: an edge insets struct of a flatbuffer table.
 */
package com.pspdfkit.framework;

public final class FlatbufferEdgeInsets {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
