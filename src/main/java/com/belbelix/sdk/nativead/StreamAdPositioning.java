package com.belbelix.sdk.nativead;

import java.util.Arrays;

/**
 * Where ads go in a stream, in positions that count the ads placed before: some fixed positions,
 * then one ad every repeatInterval items after the last of them (0 for no repeat).
 */
public class StreamAdPositioning {

    private final int[] fixedPositions;
    private final int repeatInterval;

    public StreamAdPositioning(int[] fixedPositions, int repeatInterval) {
        // Sorts a copy, leaving the caller's array as it was; binarySearch below needs the sorted
        // order.
        this.fixedPositions = fixedPositions.clone();
        Arrays.sort(this.fixedPositions);
        this.repeatInterval = repeatInterval;
    }

    public boolean isAdPosition(int position) {
        if (Arrays.binarySearch(fixedPositions, position) >= 0) {
            return true;
        }
        final int last = fixedPositions.length == 0 ? -1 : fixedPositions[fixedPositions.length - 1];
        // Fixed {2, 5} with interval 4 gives 2, 5, 9, 13, … With no fixed positions, last is -1,
        // so interval 3 gives 2, 5, 8, …
        return repeatInterval > 0 && position > last && (position - last) % repeatInterval == 0;
    }

    /**
     * @return the first ad position after position that is before itemCount, or -1 if none
     */
    public int nextAdPosition(int position, int itemCount) {
        // Scans one position at a time, so the cost grows with the gap to the next ad.
        for (int next = position + 1; next < itemCount; next++) {
            if (isAdPosition(next)) {
                return next;
            }
        }
        return -1;
    }
}
