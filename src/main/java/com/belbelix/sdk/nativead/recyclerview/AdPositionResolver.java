/*
 * Answers ad-slot questions for stream positions by delegating to the StreamAdPositioning from
 * AdUnitStorage, which is fetched lazily and kept once it is non-null.
 */
package com.belbelix.sdk.nativead.recyclerview;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.nativead.StreamAdPositioning;

class AdPositionResolver {

    private final AdUnitStorage adUnitStorage;

    /**
     * Stays null until storage yields a positioning; while it is null, each call asks storage
     * again.
     */
    private StreamAdPositioning cachedPositioning;

    AdPositionResolver(final AdUnitStorage adUnitStorage) {
        this.adUnitStorage = adUnitStorage;
    }

    /**
     * Determines whether the given position holds an ad.
     */
    boolean isAdPosition(final int position) {
        if (cachedPositioning == null) {
            cachedPositioning = adUnitStorage.getStreamAdPositioning();
        }

        // Without a positioning, no position is an ad slot.
        return null != cachedPositioning && cachedPositioning.isAdPosition(position);
    }

    /**
     * Returns the next ad position from the positioning, or -1 if there is none.
     */
    int nextAdPositionAfter(final int position, final int itemCount) {
        if (cachedPositioning == null) {
            cachedPositioning = adUnitStorage.getStreamAdPositioning();
        }

        if (cachedPositioning == null) {
            // -1 means there is no further ad slot, and it is also returned when there is no
            // positioning at all.
            return -1;
        }

        final int adPosition = cachedPositioning.nextAdPosition(position, itemCount);

        if (adPosition == -1) {
            return -1;
        }

        return adPosition;
    }
}
