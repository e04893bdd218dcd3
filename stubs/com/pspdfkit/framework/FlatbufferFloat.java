/*
 * Stand-in for the PDF SDK: an optional float of a flatbuffer table.
 */
package com.pspdfkit.framework;

public final class FlatbufferFloat {
    public float value;
}
