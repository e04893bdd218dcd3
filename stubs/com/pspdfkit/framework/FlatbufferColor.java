/*
 * Stand-in for the PDF SDK: a colour struct of a flatbuffer table (ARGB).
 */
package com.pspdfkit.framework;

public final class FlatbufferColor {
    public int argb;
}
