package com.belbelix.sdk.nativead.recyclerview;

import android.os.SystemClock;
import android.util.Printer;

import androidx.collection.SparseArrayCompat;

import com.belbelix.sdk.nativead.LoadedNativeAd;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.StreamAdSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mutates state based on user scrolling.
 */
class StreamAdPositions {

    /**
     * Number of source-list items, set by the caller; ads are counted on top of it.
     */
    private int leadingCount;

    private final StreamAdSource adSource;

    private final AdPositionResolver positionResolver;

    /**
     * Maps adapter position to the ad shown there; keys are view positions that already include
     * earlier ads.
     */
    private final SparseArrayCompat<LoadedNativeAd> placedAds;

    /**
     * Load time per ad ever placed, still held after the ad leaves its slot, so computePlacements
     * can find ads that are no longer placed.
     */
    private final HashMap<LoadedNativeAd, Long> adTimestamps;

    StreamAdPositions(final StreamAdSource adSource, final AdPositionResolver positionResolver) {
        this(adSource, positionResolver, new SparseArrayCompat<LoadedNativeAd>(), new HashMap<LoadedNativeAd, Long>());
    }

    StreamAdPositions(final StreamAdSource adSource,
                      final AdPositionResolver positionResolver,
                      final SparseArrayCompat<LoadedNativeAd> placedAds,
                      final HashMap<LoadedNativeAd, Long> adTimestamps) {
        this.adSource = adSource;
        this.positionResolver = positionResolver;
        this.placedAds = placedAds;
        this.adTimestamps = adTimestamps;
    }

    /**
     * Destroys and then removes placed ads and clears their placements and timestamps.
     */
    void clear() {
        // Walks from the end, though no entry is removed inside this loop.
        for (int i = placedAds.size() - 1; i >= 0; --i) {
            NativeAd nativeAd = placedAds.valueAt(i);
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        }

        placedAds.clear();
        adTimestamps.clear();
    }

    void setLeadingCount(final int count) {
        leadingCount = count;
    }

    int getItemCount() {
        return leadingCount + placedAds.size();
    }

    /**
     * As ads can be placed at arbitrary positions in the list of data, any view
     * position must be translated back to the original position in the data set.
     * <p>
     * This method takes a view position and adjusts it to what the original
     * position in the list of data would have been prior to ad placements.
     *
     * @param position A given view position
     * @return The original position within the data
     */
    int toOriginalPosition(final int position) {
        final int adsBefore = countAdsBefore(position);

        // Clamped to 0..leadingCount-1, so a position past the data maps to the last item. With
        // ads at 2 and 5, view 6 gives 6 - 2 = 4. With leadingCount 0 this returns 0.
        return Math.max(0, Math.min(leadingCount - 1, position - adsBefore));
    }

    /**
     * Returns whether the given position holds an ad.
     */
    boolean isPlacedAt(final int position) {
        return placedAds.indexOfKey(position) >= 0;
    }

    /**
     * Returns the ad at the given position if one exists.
     */
    LoadedNativeAd getAdAt(final int position) {
        return placedAds.get(position);
    }

    /**
     * Maps the given position to the position that it would hold in the
     * adapter, where ads are interleaved with the source list.
     *
     * @param position A given position at which an ad would be placed
     * @return The view position that the given position would have when ads are placed
     * @see #toOriginalPosition(int)
     */
    int toAdapterPosition(final int position) {
        // while iterating from first to last, counting has
        // complexity of O(n^2)...
        return position + countAdsBefore(position);
    }

    private int countAdsBefore(final int position) {
        int count = 0;

        // Linear scan of every position below the given one, so each call costs O(position).
        for (int i = 0; i < position; i++) {
            if (isPlacedAt(i)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Removes ads at positions that are no longer ad positions or that
     * lie at or beyond the last item.
     *
     * @return The number of removed ads
     */
    int removeStaleAds() {
        // Starts as the size before removal; the difference after the loop is the number removed.
        int removed = placedAds.size();
        if (removed == 0) {
            return 0;
        }

        // Runs backwards so removing the current key does not shift the indices still to be
        // visited.
        for (int i = removed - 1; i >= 0; --i) {
            final int position = placedAds.keyAt(i);

            // An ad in the last slot or beyond is also dropped, so an ad never ends the list.
            if (!positionResolver.isAdPosition(position) || position >= getItemCount() - 1) {
                placedAds.remove(position);
            }
        }

        return removed - placedAds.size();
    }

    /**
     * Whenever items or ads change in position, one or several ads might move in or
     * out of the current ad positioning range.
     * <p>
     * This method will check both the current list of ads and all ads that are no
     * longer placed for whether they need to be inserted/loaded or removed/destroyed.
     *
     * @param visibleRange The range of currently visible positions
     * @return The list of changes performed on this data set
     */
    List<DataChange> computePlacements(final VisibleRange visibleRange) {
        final List<DataChange> dataChanges = new ArrayList<>();

        // Placement runs first so ads just added count as placed in the filters below.
        dataChanges.addAll(loadAdsInRange(visibleRange));

        // Ads with a timestamp but no slot, for example those removed by loadAdsInRange or
        // removeStaleAds, are passed to removeAds to be released and forgotten.
        final Set<LoadedNativeAd> unplacedAds = UnplacedAdFilter.filterUnplaced(adTimestamps.keySet(), placedAds);
        dataChanges.addAll(removeAds(unplacedAds));

        final Map<LoadedNativeAd, Long> toEvict = PlacedAdsFilter.removeVisibleAds(adTimestamps, placedAds, visibleRange);
        final Set<LoadedNativeAd> affectedByEviction = AdPoolEviction.evictExcess(toEvict);
        dataChanges.addAll(removeAds(affectedByEviction));

        return dataChanges;
    }

    /**
     * Iterates over the given visible range checking for whether ads are
     * at correct position and either inserts or removes them as needed.
     */
    List<DataChange> loadAdsInRange(final VisibleRange visibleRange) {
        final List<DataChange> dataChanges = new ArrayList<>();

        int position = visibleRange.start;
        int end = visibleRange.end;
        // The resolver returns -1 when no ad position follows, which ends the walk even inside the
        // range.
        while (position <= end && position != -1) {
            final boolean isAdPosition = positionResolver.isAdPosition(position);

            final LoadedNativeAd loadedNativeAd = placedAds.get(position);
            final boolean hasAd = loadedNativeAd != null;

            if (!isAdPosition && hasAd) {
                placedAds.remove(position);
                dataChanges.add(new DataChange.RemovedChange(position));
            } else if (isAdPosition && !hasAd) {
                final LoadedNativeAd newlyLoadedNativeAd = adSource.dequeueAd();

                if (newlyLoadedNativeAd != null) {
                    placedAds.put(position, newlyLoadedNativeAd);

                    adTimestamps.put(newlyLoadedNativeAd, SystemClock.elapsedRealtime());
                    dataChanges.add(new DataChange.InsertedChange(position));

                    // Each insert pushes the visible items one slot down, so the range end grows
                    // by one to still cover them.
                    end++;
                }
            }

            // Item count is read after any insert, so the resolver sees the grown list.
            position = positionResolver.nextAdPositionAfter(position, getItemCount());
        }

        return dataChanges;
    }

    List<DataChange> removeAds(final Set<LoadedNativeAd> ads) {
        // With no ads given this returns at once.
        if (ads.isEmpty()) {
            return Collections.emptyList();
        }

        final List<DataChange> dataChanges = new ArrayList<>();

        for (final LoadedNativeAd adToRemove : ads) {
            // Backwards so removal keeps the lower indices valid; null entries are dropped along
            // the way.
            for (int i = placedAds.size() - 1; i >= 0; --i) {
                final int position = placedAds.keyAt(i);
                final LoadedNativeAd loadedNativeAd = placedAds.valueAt(i);
                if (loadedNativeAd == null) {
                    placedAds.remove(position);
                } else if (loadedNativeAd.id.equals(adToRemove.id)) {
                    adToRemove.onActivityDestroyed();
                    placedAds.remove(position);
                    // The key is already an adapter position, so it is reported as is.
                    dataChanges.add(new DataChange.RemovedChange(position));
                }
            }

            // The timestamp goes even when no slot matched, so the ad is not handled again.
            adToRemove.destroy();
            adTimestamps.remove(adToRemove);
        }

        return dataChanges;
    }

    void dump(final Printer pw, final String prefix) {
        pw.println(prefix + "StreamAdPositions (count:" + leadingCount + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        pw.println(prefix + "  placedPositions (count:" + placedAds.size() + "):");
        if (placedAds.size() > 0) {
            for (int i = 0; i < placedAds.size(); i++) {
                final LoadedNativeAd loadedNativeAd = placedAds.valueAt(i);
                if (loadedNativeAd != null) {
                    pw.println(prefix + "    " + placedAds.keyAt(i));
                    loadedNativeAd.dump(pw, "    " + prefix);
                }
            }
        }
    }

}
