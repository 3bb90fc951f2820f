/*
 * Wraps a host RecyclerView adapter and mixes native ads into its items, with StreamAdPositions
 * mapping combined positions to wrapped positions and holding the placed ads. Each adapter call
 * either handles an ad at that position or forwards to the wrapped adapter with a translated
 * position. DataObserver reacts to changes in the wrapped adapter, to new ads from StreamAdSource
 * and to changes in the visible range, and turns them into notifications on this adapter. loadAd
 * fetches ad-pool settings on a Loader, and when they arrive the settings go to the ad source,
 * which then starts loading ads. destroy releases the loader, stops observing the wrapped adapter
 * and clears the placements.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.FullscreenNativeAdView;
import com.belbelix.sdk.nativead.LoadedNativeAd;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdConfig;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.StreamAdSource;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.network.HandshakeCall;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.ServerException;
import com.belbelix.sdk.network.StreamAdSettingsLoadable;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.List;

/**
 * <p>
 * An adapter that has the responsibility of populating a {@link RecyclerView}
 * with custom {@link NativeAd}s.
 * <p/>
 */
@Keep
public class StreamAdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Loader.Callback {

    /**
     * Main-looper handler on which placement updates are posted, so they run after the current
     * callback returns.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Ad view types span -99 to -90, one per viewTypeOffset from 0 to 9; any wrapped view type in
     * that range would also get an ad view in onCreateViewHolder.
     */
    private static final int BASE_AD_TYPE = -99;
    private final RecyclerView.Adapter wrappedAdapter;
    private final StreamAdPositions placedAds;
    private final DataObserver updateDispatcher;
    private final ViewPositionTracker viewPositionTracker;
    private final StreamAdSource adSource;
    private final NativeAdView.Attributes adViewAttributes;
    private StreamNativeAdCallback adEventCallback;
    private final Loader.Loadable loadable;
    private Loader loader;

    private final NativeAdView.Builder adViewBuilder;

    public StreamAdRecyclerAdapter(Context context,
                                   RecyclerView.Adapter wrappedAdapter,
                                   String adUnitId,
                                   NativeAdView.Builder adViewBuilder,
                                   NativeAdView.Attributes adViewAttributes,
                                   StreamNativeAdCallback adEventCallback,
                                   NativeAdConfig nativeAdConfig) {
        // Builds the same collaborators as Builder.build: the ad unit's native storage, a position
        // resolver on it, the shared ad source and a settings loadable backed by a handshake call.
        this(wrappedAdapter,
                new AdPositionResolver(AdUnitStorage.getInstance(adUnitId, AdType.NATIVE)),
                StreamAdSource.getInstance(context, adUnitId),
                new StreamAdSettingsLoadable(context, AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                        new HandshakeCall(adUnitId, NativeMediationAdapterRegistry.getAvailableAdapters(), AdType.NATIVE,
                                AdUnitStorage.getInstance(adUnitId, AdType.NATIVE), new HttpClient())
                ),
                adViewBuilder,
                adViewAttributes,
                adEventCallback,
                nativeAdConfig);
    }

    StreamAdRecyclerAdapter(RecyclerView.Adapter wrappedAdapter,
                            AdPositionResolver positionResolver,
                            StreamAdSource adSource,
                            Loader.Loadable loadable,
                            NativeAdView.Builder adViewBuilder,
                            NativeAdView.Attributes adViewAttributes,
                            StreamNativeAdCallback adEventCallback,
                            NativeAdConfig nativeAdConfig) {
        this.wrappedAdapter = wrappedAdapter;
        // The dynamic-template flag is set only when the builder is the
        // DynamicNativeAdView.BUILDER instance itself.
        adSource.setDynamicTemplate(adViewBuilder == DynamicNativeAdView.BUILDER);
        adSource.setNativeAdConfig(nativeAdConfig);
        this.adSource = adSource;
        placedAds = new StreamAdPositions(adSource, positionResolver);
        updateDispatcher = new DataObserver();
        viewPositionTracker = new ViewPositionTracker(updateDispatcher);
        this.adViewAttributes = adViewAttributes;
        this.adViewBuilder = adViewBuilder;
        this.adEventCallback = adEventCallback;
        this.loadable = loadable;
        // The observer is registered before the leading count is set, so the placements start from
        // the wrapped adapter's current item count.
        this.wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
        // Calls the superclass setter directly, because the overriding setHasStableIds would also
        // unregister, change and re-register on the wrapped adapter during construction.
        setHasStableIdsInternal(this.wrappedAdapter.hasStableIds());
        placedAds.setLeadingCount(this.wrappedAdapter.getItemCount());
    }

    /**
     * Clears click listeners on the container and all its descendants before an ad is rendered, so
     * a recycled view keeps no listener from the ad it showed before.
     */
    private static void clearClickListeners(final ViewGroup container) {

        clearClickListener(container);

        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);

            if (child instanceof ViewGroup) {
                clearClickListeners((ViewGroup) child);
            } else if (child != null) {
                clearClickListener(child);
            }
        }
    }

    private static void clearClickListener(final View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    public void loadAd() {
        // The loader is created on first use; the result arrives in onLoadCompleted, onLoadError
        // or onLoadCanceled.
        getLoader().startLoading(loadable, this);
    }

    /**
     * Call this method when there are no more interactions with this adapter so unused resources can
     * be cleared.
     */
    public void destroy() {
        // Setting the loader to null lets a later loadAd create a new one.
        if (loader != null) {
            loader.release();
            loader = null;
        }
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        placedAds.clear();
    }

    /**
     * Prints this adapter internal state.
     */
    public void dump() {
        dump(new LogPrinter(), "  ");
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // The tracker needs the RecyclerView to report visible ranges, which all placement updates
        // depend on.
        viewPositionTracker.attach(recyclerView);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        viewPositionTracker.detach();
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Counts wrapped items plus the ads currently placed.
        return placedAds.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Any view type in the ad range gets a fresh ad view with the optional attributes; every
        // other type is created by the wrapped adapter.
        if (viewType >= BASE_AD_TYPE && viewType <= BASE_AD_TYPE + 9) {
            NativeAdView adView = adViewBuilder.createAdView(parent.getContext(), parent);
            if (adViewAttributes != null) {
                adView.setAttributes(adViewAttributes);
            }
            return new AdViewHolder(adView);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        NativeAd placedAd = placedAds.getAdAt(position);
        if (placedAd != null) {
            // The cast holds because ad positions report ad view types, whose holders are created
            // around a NativeAdView.
            final NativeAdView nativeAdView = (NativeAdView) holder.itemView;
            clearClickListeners(nativeAdView);
            placedAd.renderAdView(nativeAdView);
            return;
        }

        // Wrapped items are bound at their position in the wrapped adapter, not the combined
        // position.
        wrappedAdapter.onBindViewHolder(holder, placedAds.toOriginalPosition(position));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position,
                                 final List<Object> payloads) {
        // Payloads are ignored for ads, which are always fully rebound.
        if (placedAds.isPlacedAt(position)) {
            onBindViewHolder(holder, position);
            return;
        }

        wrappedAdapter.onBindViewHolder(holder, placedAds.toOriginalPosition(position), payloads);
    }

    @Override
    public int getItemViewType(final int position) {
        LoadedNativeAd placedAd = placedAds.getAdAt(position);
        if (placedAd != null) {
            // For example, an ad with viewTypeOffset 2 gets view type -97.
            return placedAd.viewTypeOffset + BASE_AD_TYPE;
        }

        return wrappedAdapter.getItemViewType(placedAds.toOriginalPosition(position));
    }

    @Override
    public void setHasStableIds(final boolean hasStableIds) {
        setHasStableIdsInternal(hasStableIds);
        // RecyclerView.Adapter refuses to change the stable-ids setting while observers are
        // registered, so the observer is removed around the wrapped call and then added back.
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        wrappedAdapter.setHasStableIds(hasStableIds);
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are reported only when the wrapped adapter has stable ids, for ads as well as for
        // wrapped items.
        if (!wrappedAdapter.hasStableIds()) {
            return RecyclerView.NO_ID;
        }

        LoadedNativeAd placedAd = placedAds.getAdAt(position);
        if (placedAd != null) {
            // The id is the negated identity hash of the ad object, so it stays the same for as
            // long as that object is placed.
            return -System.identityHashCode(placedAd);
        }

        return wrappedAdapter.getItemId(placedAds.toOriginalPosition(position));
    }

    @Override
    public boolean onFailedToRecycleView(final RecyclerView.ViewHolder holder) {
        // Ad holders get the default handling, and all other holders go back to the wrapped
        // adapter that created them.
        if (holder instanceof AdViewHolder) {
            return super.onFailedToRecycleView(holder);
        }

        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    private void setHasStableIdsInternal(final boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    /**
     * One loader is reused across loadAd calls until destroy releases it.
     */
    private Loader getLoader() {
        if (loader == null) {
            loader = new Loader("Belbelix_RecyclerAdAdapter_Loader");
        }
        return loader;
    }

    /**
     * Prints this adapter's line, then the tracker, source and placements, each indented two more
     * spaces.
     */
    private void dump(final Printer printer, final String prefix) {
        printer.println(prefix + this + " @ " + SystemClock.elapsedRealtime());
        viewPositionTracker.dump(printer, prefix + "  ");
        adSource.dump(printer, prefix + "  ");
        placedAds.dump(printer, prefix + "  ");
    }

    @Override
    public void onLoadCompleted(Loader.Loadable loadable) {
        // Assumes the loadable is a StreamAdSettingsLoadable, as both public construction paths
        // supply; with no settings, the source keeps its current TTL and capacity.
        InFeedAdPoolSettings inFeedAdPoolSettings = ((StreamAdSettingsLoadable) loadable).getInFeedAdPoolSettings();
        if(inFeedAdPoolSettings!=null) {
            adSource.setSettings(inFeedAdPoolSettings.adUnitTtlMillis, inFeedAdPoolSettings.capacity);
        }
        // Passing the observer as the listener routes new ads to onAdsAvailable, which recomputes
        // placements.
        adSource.loadAd(adEventCallback, updateDispatcher);
    }

    @Override
    public void onLoadError(Loader.Loadable loadable, IOException error) {
        // Server errors are logged by message only, while other I/O errors also log the stack
        // trace.
        if (error instanceof ServerException) {
            Logger.error(error.getMessage());
        } else {
            Logger.error(error.getMessage(), error);
        }

        // The callback is optional, so a failure without one is only logged.
        if(adEventCallback != null) {
            adEventCallback.onStreamAdLoadFailed();
        }
    }

    /**
     * Set current ad event callback.
     */
    public void setStreamNativeAdCallback(StreamNativeAdCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    /**
     * Get the actual position of an item in the wrapped adapter, based on the position of an item in
     * the ads adapter.
     *
     * @param adapterPosition The position in the ads adapter.
     * @return The actual position in the wrapped adapter of the item at the adapterPosition in the ads adapter.
     */
    public int getOriginalPosition(final int adapterPosition) {
        // Delegates to the placements; the result is meaningful only for positions that hold
        // wrapped items.
        return placedAds.toOriginalPosition(adapterPosition);
    }

    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
        // nothing to do
    }

    /**
     * One object serves three roles: it observes the wrapped adapter, it hears about new ads from
     * the source, and it hears about visible-range changes from the tracker.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver
            implements StreamAdSource.AdsAvailableListener, ViewPositionTracker.VisibleRangeListener {

        @Override
        public void onChanged() {
            // The leading count is updated first so that placements are computed against the
            // wrapped adapter's new size.
            placedAds.setLeadingCount(wrappedAdapter.getItemCount());
            final VisibleRange visibleRange = viewPositionTracker.getVisibleRange();
            if (visibleRange != null) {
                placedAds.computePlacements(visibleRange);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
            // Ranges with no items are ignored here and in the insert and remove handlers.
            if (itemCount < 1) {
                return; // nothing to do
            }

            placedAds.setLeadingCount(wrappedAdapter.getItemCount());
            // Both ends are mapped separately so that any ads inside the range are included; if
            // wrapped 4..6 map to 5 and 8, four combined items are reported changed.
            final int adapterEnd = placedAds.toAdapterPosition(positionStart + (itemCount - 1));
            final int adapterStart = placedAds.toAdapterPosition(positionStart);

            notifyItemRangeChanged(adapterStart, (adapterEnd - adapterStart) + 1);
            notifyVisibleAds(viewPositionTracker.getVisibleRange());
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            if (itemCount < 1) {
                return; // nothing to do
            }
            placedAds.setLeadingCount(wrappedAdapter.getItemCount());
            final int adapterStart = placedAds.toAdapterPosition(positionStart);
            notifyItemRangeInserted(adapterStart, itemCount);
            // Everything from the insert point onward is rebound, because ad positions after it
            // may have shifted.
            notifyItemRangeChanged(adapterStart, placedAds.getItemCount());
            notifyVisibleAds(viewPositionTracker.getVisibleRange());
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            if (itemCount < 1) {
                return; // nothing to do
            }
            placedAds.setLeadingCount(wrappedAdapter.getItemCount());
            final int adapterStart = placedAds.toAdapterPosition(positionStart);
            // Ads left stale by the removal are dropped, and their count is added so that
            // RecyclerView removes them along with the wrapped items.
            final int moreRemoved = placedAds.removeStaleAds();
            notifyItemRangeRemoved(adapterStart, itemCount + moreRemoved);
            notifyItemRangeChanged(adapterStart, placedAds.getItemCount());
            notifyVisibleAds(viewPositionTracker.getVisibleRange());
        }

        @Override
        public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
            // no offsets are changed so just notify with the same ranges
            notifyVisibleAds(viewPositionTracker.getVisibleRange());
            // A move onto the same position needs no item notification, but visible ads were still
            // refreshed above.
            if (fromPosition == toPosition) {
                return;
            }

            // A single item move is mapped to adapter positions; larger moves refresh the whole list.
            if (itemCount == 1) {
                // A single moved item is reported at its translated positions, and moves of
                // several items refresh the whole list instead.
                notifyItemMoved(placedAds.toAdapterPosition(fromPosition), placedAds.toAdapterPosition(toPosition));
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onAdsAvailable() {
            notifyVisibleAds(viewPositionTracker.getVisibleRange());
        }

        @Override
        public void onVisibleRangeChanged(VisibleRange visibleRange) {
            notifyVisibleAds(visibleRange);
        }

        private void notifyVisibleAds(final VisibleRange visibleRange) {
            if (visibleRange == null) {
                return;
            }
            // Placements are computed inside the posted task, so they reflect state at run time
            // and the notifications do not fire inside the RecyclerView callback that triggered
            // them.
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    for (DataChange change : placedAds.computePlacements(visibleRange)) {
                        change.dispatchTo(StreamAdRecyclerAdapter.this);
                    }
                }
            });
        }
    }

    /**
     * Collects the options and creates an adapter in build; every setter returns this builder so
     * calls can be chained.
     */
    @Keep
    public static class Builder {

        private RecyclerView.Adapter adapter;
        private NativeAdView.Builder adViewBuilder;
        private NativeAdView.Attributes adViewAttributes;
        private StreamNativeAdCallback callback;
        private NativeAdConfig.Builder nativeAdConfig;
        private String adUnitId;

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setViewBuilder(NativeAdView.Builder adViewBuilder) {
            this.adViewBuilder = adViewBuilder;
            return this;
        }

        public Builder setAdViewBuilder(NativeAdView.Builder adViewBuilder, NativeAdView.Attributes adViewAttributes) {
            this.adViewBuilder = adViewBuilder;
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        public Builder setStreamNativeAdCallback(StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        @Deprecated
        public Builder setEventCallback(StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setNativeAdConfig(NativeAdConfig.Builder nativeAdConfig) {
            this.nativeAdConfig = nativeAdConfig;
            return this;
        }

        /**
         * Fails with IllegalArgumentException when the adapter is null, the ad unit id is empty,
         * or the view builder is null or is the full-screen builder; the native ad config is
         * optional.
         */
        public StreamAdRecyclerAdapter build(Context context) {
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (adViewBuilder == null) {
                throw new IllegalArgumentException("adViewBuilder");
            } else if (adViewBuilder == FullscreenNativeAdView.BUILDER) {
                throw new IllegalArgumentException("adViewBuilder");
            }

            // Both the position resolver and the settings loadable are given this storage.
            final AdUnitStorage adUnitStorage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);

            return new StreamAdRecyclerAdapter(adapter,
                    new AdPositionResolver(adUnitStorage),
                    StreamAdSource.getInstance(context, adUnitId),
                    new StreamAdSettingsLoadable(context, adUnitStorage,
                            new HandshakeCall(adUnitId, NativeMediationAdapterRegistry.getAvailableAdapters(), AdType.NATIVE,
                                    AdUnitStorage.getInstance(adUnitId, AdType.NATIVE), new HttpClient())
                    ),
                    adViewBuilder,
                    adViewAttributes,
                    callback,
                    nativeAdConfig == null
                            ? null :
                            nativeAdConfig.build());
        }
    }

    /**
     * Marks holders created for ads so that the recycling and window callbacks can tell them apart
     * from wrapped holders.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sends each dumped line to the Android debug log under the tag "Dump".
     */
    private static class LogPrinter implements Printer {

        @Override
        public void println(final String msg) {
            Log.d("Dump", msg);
        }
    }
}
