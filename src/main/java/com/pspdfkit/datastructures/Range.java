package com.pspdfkit.datastructures;

/** A run of characters: where it starts and how long it is. */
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

    /** The position just after the range. */
    public int getEndPosition() {
        return startPosition + length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Range && ((Range) o).startPosition == startPosition && ((Range) o).length == length;
    }

    @Override
    public int hashCode() {
        return 31 * startPosition + length;
    }

    @Override
    public String toString() {
        return "Range{" + startPosition + ", " + length + "}";
    }
}
