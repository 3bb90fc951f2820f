/*
 * Holds an inclusive start and end adapter position; the default constructor keeps both at -1.
 */
package com.belbelix.sdk.nativead.recyclerview;

final class VisibleRange {

    int start = -1;
    int end = -1;

    VisibleRange() {
        // intentionally empty
    }

    VisibleRange(final int start, final int end) {
        // Clamps so that 0 <= start <= end; for example, (-3, -1) becomes (0, 0).
        this.start = Math.max(start, 0);
        this.end = Math.max(end, this.start);
    }

    @Override
    public String toString() {
        return "VisibleRange{" +
                "start=" + start +
                ", end=" + end +
                '}';
    }
}
