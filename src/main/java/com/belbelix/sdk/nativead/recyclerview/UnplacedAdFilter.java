package com.belbelix.sdk.nativead.recyclerview;

import androidx.collection.SparseArrayCompat;

import com.belbelix.sdk.nativead.LoadedNativeAd;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filters ads that have not been placed in the adapter's data set.
 */
final class UnplacedAdFilter {

    /**
     * Filters ads that have not been placed in the adapter's data set.
     *
     * @return An unmodifiable {@link Set} of the ads that are not placed
     */
    static Set<LoadedNativeAd> filterUnplaced(final Set<LoadedNativeAd> loadedNativeAds,
                                              final SparseArrayCompat<LoadedNativeAd> placedAds) {
        // A new set is built on each call, so later changes to the inputs do not show in it.
        final Set<LoadedNativeAd> unplacedAds = new HashSet<>();

        for (final LoadedNativeAd adsCandidate : loadedNativeAds) {
            // Looks the ad up among the placed values; an ad with no entry counts as unplaced.
            if (placedAds.indexOfValue(adsCandidate) == -1) {
                unplacedAds.add(adsCandidate);
            }
        }

        return Collections.unmodifiableSet(unplacedAds);
    }
}
