/*
 * Removes from a map of placed ads and their timestamps every ad whose placement position lies
 * inside a visible range. collectVisibleAds scans a sparse array from position to ad and gathers
 * the ads at positions from start to end, both ends included. removeKeys copies the map without
 * those ads, and removeVisibleAds returns that copy read-only. The input map is never changed.
 */
package com.belbelix.sdk.nativead.recyclerview;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import androidx.collection.SparseArrayCompat;

import com.belbelix.sdk.nativead.LoadedNativeAd;

final class PlacedAdsFilter {

    static Map<LoadedNativeAd, Long> removeVisibleAds(Map<LoadedNativeAd, Long> placedAds,
                                                      SparseArrayCompat<LoadedNativeAd> removePlacementIndices,
                                                      VisibleRange visibleRange) {
        final Set<LoadedNativeAd> keysToRemove = collectVisibleAds(removePlacementIndices, visibleRange);
        return Collections.unmodifiableMap(removeKeys(placedAds, keysToRemove));
    }

    /**
     * Builds a new HashMap and leaves the input untouched; an empty key set gives a full copy, and
     * an empty map gives an empty one.
     */
    static HashMap<LoadedNativeAd, Long> removeKeys(Map<LoadedNativeAd, Long> map,
                                                            Set<LoadedNativeAd> ks) {
        HashMap<LoadedNativeAd, Long> map2 = new HashMap<>();
        for (Map.Entry<LoadedNativeAd, Long> entry : map.entrySet()) {
            if (ks.contains(entry.getKey())) {
                continue;
            }

            map2.put(entry.getKey(), entry.getValue());
        }

        return map2;
    }

    static Set<LoadedNativeAd> collectVisibleAds(SparseArrayCompat<LoadedNativeAd> positionLookup,
                                                 VisibleRange visibleRange) {
        final int min = visibleRange.start;
        final int max = visibleRange.end;
        final Set<LoadedNativeAd> visible = new HashSet<>();

        // Scan order does not matter because the result is a set, and an ad stored at two visible
        // positions is collected once.
        for (int i = positionLookup.size() - 1; i >= 0; i--) {
            final int position = positionLookup.keyAt(i);
            final LoadedNativeAd ad = positionLookup.valueAt(i);
            // Entries with a null ad are skipped; with start 3 and end 7, ads at positions 3 and 7
            // are collected but one at 8 is not.
            if (ad != null && min <= position && position <= max) {
                visible.add(ad);
            }
        }
        return visible;
    }
}
