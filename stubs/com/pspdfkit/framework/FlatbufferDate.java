/*
 * Stand-in for the PDF SDK: a date struct of a flatbuffer table (milliseconds since the epoch).
 */
package com.pspdfkit.framework;

public final class FlatbufferDate {
    public long millis;
}
