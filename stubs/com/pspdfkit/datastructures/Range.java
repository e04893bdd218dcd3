/*
 * Stand-in for the PDF SDK: a range of characters, from a start position for a length.
 */
package com.pspdfkit.datastructures;

public final class Range {
    private final int startPosition;
    private final int length;

    public Range(int startPosition, int length) {
        this.startPosition = startPosition;
        this.length = length;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getLength() {
        return length;
    }
}
