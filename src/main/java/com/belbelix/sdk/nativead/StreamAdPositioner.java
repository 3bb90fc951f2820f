package com.belbelix.sdk.nativead;

import android.util.Printer;
import android.util.SparseArray;

import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;

/**
 * Places the ads of a {@link StreamAdSource} at the served positions of a list of originalCount
 * items, as the list's visible range reaches them. Positions count the ads placed before; an ad
 * is only placed before an item, never at or past the list's end.
 */
class StreamAdPositioner implements StreamAdSource.AdsAvailableListener {

    interface PositionsListener {
        void onDataChanged();
    }

    private final StreamAdSource adSource;
    private final StreamNativeAdCallback callback;
    private final boolean dynamicTemplate;
    private final NativeAdConfig adConfig;
    /**
     * Keys are adjusted positions, which SparseArray keeps in ascending order; getOriginalPosition
     * relies on that.
     */
    private final SparseArray<LoadedNativeAd> placedAds = new SparseArray<>();

    private PositionsListener positionsListener;
    private StreamAdPositioning positioning;
    private InFeedAdPoolSettings settings;
    private int originalCount;
    private int visibleStart;
    private int visibleEnd;
    private boolean started;

    StreamAdPositioner(StreamAdSource adSource, StreamNativeAdCallback callback,
                       boolean dynamicTemplate, NativeAdConfig adConfig) {
        this.adSource = adSource;
        this.callback = callback;
        this.dynamicTemplate = dynamicTemplate;
        this.adConfig = adConfig;
    }

    void setPositionsListener(PositionsListener positionsListener) {
        this.positionsListener = positionsListener;
    }

    void setStreamAdPositioning(StreamAdPositioning positioning) {
        this.positioning = positioning;
    }

    void setInFeedAdPoolSettings(InFeedAdPoolSettings settings) {
        this.settings = settings;
    }

    /**
     * Starts loading ads into the stream ad source; they are placed once available.
     */
    void start() {
        started = true;
        adSource.setDynamicTemplate(dynamicTemplate);
        adSource.setNativeAdConfig(adConfig);
        if (settings != null) {
            // Without settings, the ad source keeps its own TTL and capacity.
            adSource.setSettings(settings.adUnitTtlMillis, settings.capacity);
        }
        adSource.loadAd(callback, this);
    }

    void destroy() {
        started = false;
        // placeAds() does nothing until start() is called again.
        placedAds.clear();
        positionsListener = null;
    }

    /**
     * The wrapped list changed size: ads keep their positions, those now at or past its end go.
     */
    void setOriginalCount(int count) {
        originalCount = count;
        for (int i = placedAds.size() - 1; i >= 0; i--) {
            // The threshold is recomputed after each removal, since the adjusted count drops.
            // Count 5 with ads at 3 and 6: adjusted 7, so 6 goes; then adjusted 6, so 3 stays.
            if (placedAds.keyAt(i) >= getAdjustedCount() - 1) {
                placedAds.removeAt(i);
            }
        }
    }

    int getAdjustedCount() {
        return originalCount + placedAds.size();
    }

    int getOriginalPosition(int position) {
        int adsBefore = 0;
        // Stops at the first key at or past position. With ads at 2 and 5, position 7 maps to 5.
        for (int i = 0; i < placedAds.size() && placedAds.keyAt(i) < position; i++) {
            adsBefore++;
        }
        return position - adsBefore;
    }

    boolean isPlacedPosition(int position) {
        return placedAds.indexOfKey(position) >= 0;
    }

    LoadedNativeAd getPlacedAd(int position) {
        return placedAds.get(position);
    }

    /**
     * @param start the first visible position
     * @param end   the position after the last visible one
     */
    void setVisibleRange(int start, int end) {
        visibleStart = start;
        visibleEnd = end;
        placeAds();
    }

    @Override
    public void onAdsAvailable() {
        placeAds();
    }

    private void placeAds() {
        if (!started || positioning == null) {
            return;
        }
        boolean changed = false;
        int end = visibleEnd;
        // nextAdPosition only looks after its argument, so visibleStart is checked on its own.
        int position = positioning.isAdPosition(visibleStart) ? visibleStart
                : positioning.nextAdPosition(visibleStart, getAdjustedCount());
        // The end is inclusive. The adjusted count is re-read each pass because every placement
        // grows it.
        while (position != -1 && position <= end && position < getAdjustedCount()) {
            if (!isPlacedPosition(position)) {
                final LoadedNativeAd ad = adSource.dequeueAd();
                if (ad == null) {
                    // Stops when the source has no ads; onAdsAvailable() runs placement again
                    // later.
                    break;
                }
                placedAds.put(position, ad);
                changed = true;
                // Each placed ad pushes the items below it down one row, so the range widens to
                // cover the same items.
                end++;
            }
            position = positioning.nextAdPosition(position, getAdjustedCount());
        }
        if (changed && positionsListener != null) {
            // Notifies once, after all placements.
            positionsListener.onDataChanged();
        }
    }

    void dump(Printer printer, String prefix) {
        printer.println(prefix + "StreamAdPositioner (count:" + originalCount + "; visible:" + visibleStart
                + ".." + visibleEnd + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        for (int i = 0; i < placedAds.size(); i++) {
            printer.println(prefix + "  " + placedAds.keyAt(i));
            placedAds.valueAt(i).dump(printer, prefix + "    ");
        }
    }
}
