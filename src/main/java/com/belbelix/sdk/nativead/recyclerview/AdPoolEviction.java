/*
 * Picks which placed ads to drop once the map of ads to timestamps grows past a cap set from the
 * maximum heap. evictExcess works out how many entries are over the cap and asks sortByTimestamp
 * for a copy of the entries in ascending timestamp order. It then takes entries from the front of
 * that copy, so the smallest timestamps are dropped first. The input map is only read, and the cap
 * is fixed once when the class loads.
 */
package com.belbelix.sdk.nativead.recyclerview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.belbelix.sdk.nativead.LoadedNativeAd;

final class AdPoolEviction {

    // one slot per 6 MB of maximum heap, kept between 5 and 50
    private static final int maxCachedAds = (int) Math.min(50L,
            Math.max(5L, Math.round((double) Runtime.getRuntime().maxMemory() / 6.291456E06)));

    /**
     * Orders entries by ascending timestamp by unboxing each Long, so an entry whose timestamp is
     * null throws NullPointerException during the sort.
     */
    private static final Comparator<Map.Entry<LoadedNativeAd, Long>> entryComparator = new Comparator<Map.Entry<LoadedNativeAd, Long>>() {

        public int compare(Map.Entry<LoadedNativeAd, Long> lhs, Map.Entry<LoadedNativeAd, Long> rhs) {
            if (lhs.getValue() < rhs.getValue()) {
                return -1;
            } else if (lhs.getValue() > rhs.getValue()) {
                return 1;
            }
            return 0;
        }
    };

    static Set<LoadedNativeAd> evictExcess(Map<LoadedNativeAd, Long> placedAdTimestamps) {
        // Worked cap: a 256 MB maximum heap is 268435456 / 6291456 ≈ 42.67, which rounds to 43
        // slots, so a map of 48 entries gives an excess of 5.
        final int excess = placedAdTimestamps.size() - maxCachedAds;

        if (excess <= 0) {
            return Collections.emptySet();
        }

        final List<Map.Entry<LoadedNativeAd, Long>> sortedByTimestamp = sortByTimestamp(placedAdTimestamps);
        final Set<LoadedNativeAd> adsToEvict = new LinkedHashSet<>();
        // Removes the oldest entries until excess of them are evicted.
        do {
            // Taking from index 0 of the ascending list drops the smallest timestamp first; map
            // keys are distinct, so every pass grows the set and the loop runs exactly excess
            // times without emptying the list.
            final Map.Entry<LoadedNativeAd, Long> removed = sortedByTimestamp.remove(0);
            adsToEvict.add(removed.getKey());
        } while (adsToEvict.size() < excess);

        // The LinkedHashSet keeps smallest-first order for callers that iterate it, and the
        // returned view cannot be changed.
        return Collections.unmodifiableSet(adsToEvict);
    }

    /**
     * Returns a new list of TimestampedEntry copies, so the result holds no live entries of the
     * map; Collections.sort is stable, so equal timestamps keep the map's iteration order.
     */
    static List<Map.Entry<LoadedNativeAd, Long>> sortByTimestamp(Map<LoadedNativeAd, Long> placedAdTimestamps) {
        final List<Map.Entry<LoadedNativeAd, Long>> list = new ArrayList<>(placedAdTimestamps.size());
        for (Map.Entry<LoadedNativeAd, Long> e : placedAdTimestamps.entrySet()) {
            list.add(new TimestampedEntry(e));
        }
        Collections.sort(list, entryComparator);
        return list;
    }

    /**
     * Snapshot entry holding the key and timestamp read at copy time; setValue goes through
     * setTimestamp, which always throws UnsupportedOperationException.
     */
    private static class TimestampedEntry implements Map.Entry<LoadedNativeAd, Long> {

        private final LoadedNativeAd adKey;
        private final Long timestamp;

        private TimestampedEntry(Map.Entry<LoadedNativeAd, Long> e) {
            this.adKey = e.getKey();
            this.timestamp = e.getValue();
        }

        @Override
        public final LoadedNativeAd getKey() {
            return getAdKey();
        }

        @Override
        public final Long getValue() {
            return getTimestamp();
        }

        @Override
        public final Long setValue(Long value) {
            return setTimestamp(value);
        }

        public final LoadedNativeAd getAdKey() {
            return adKey;
        }

        public final Long getTimestamp() {
            return timestamp;
        }

        public final Long setTimestamp(Long newValue) {
            throw new UnsupportedOperationException();
        }
    }
}
