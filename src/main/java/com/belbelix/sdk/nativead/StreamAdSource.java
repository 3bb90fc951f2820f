/*
 * Keeps one pool of loaded native ads per ad unit id for use in a feed. getInstance hands out the
 * shared source, loadAd registers weak listeners and callbacks, and dequeueAd rotates through the
 * cached entries. Loading is posted to the handler and run by performLoadAd, which puts new ads
 * into loadingNativeAds. Their callbacks, onAdLoaded and onAdFailed, move ready ads into entries
 * or discard them. EntryComparator ranks entries so that opened or expired ones are replaced
 * first, and the video resource callbacks cap how many unopened entries may play video.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Printer;

import androidx.annotation.Keep;

import com.belbelix.sdk.base.InFeedCapacity;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.sdk.nativead.mediation.VideoAdapter;
import com.belbelix.sdk.utils.ConnectionPolicy;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides APIs to load and get ads for a stream
 */
@Keep
public class StreamAdSource implements NativeAdCallback, VideoAdapter.ResourceCheckListener {

    /**
     * Called from notifyAdsAvailable after a load brings entries up to capacity.min, and right
     * away in loadAd when entries is already non-empty; listeners are held only weakly in
     * listenerRefs.
     */
    public interface AdsAvailableListener {
        /**
         * Called when ads are available
         */
        void onAdsAvailable();
    }

    /*
     * The default value for the maximum fill capacity.
     */
    private static final int DEFAULT_MAX_FILL_CAPACITY = 3;
    /*
     * The default value for the minimum fill capacity.
     */
    private static final int DEFAULT_MIN_FILL_CAPACITY = 1;
    /*
     * The default value for the maximum video capacity.
     */
    private static final int DEFAULT_VIDEO_CAPACITY = 2;
    /*
     * The default value for the ad cache time.
     */
    private static final long DEFAULT_CACHE_TIME_MS = 1800000L;

    /**
     * One source per ad unit id, read and written only inside the static synchronized getInstance
     * and removeInstance; an instance stays here until removeInstance drops it.
     */
    private static final HashMap<String, StreamAdSource> INSTANCES = new HashMap<String, StreamAdSource>();
    /**
     * Stateless, so one comparator serves every instance.
     */
    private static final EntryComparator COMPARATOR = new EntryComparator();

    private final String adUnitId;
    private final AdCallbacks adCallbacks = new AdCallbacks();
    /**
     * Weak references, so a listener that has been garbage collected is skipped when notifying
     * rather than kept alive.
     */
    private final LinkedList<WeakReference<AdsAvailableListener>> listenerRefs = new LinkedList<WeakReference<AdsAvailableListener>>();
    /**
     * Ads whose mediation load is still in flight; performLoadAd starts no new batch while this is
     * non-empty, so requests go out in whole batches.
     */
    private final Deque<LoadedNativeAd> loadingNativeAds;
    /**
     * tryLoadAd posts here, so performLoadAd runs later on the handler's thread instead of inside
     * the caller's synchronized call.
     */
    private final Handler handler;
    /**
     * The same runnable is posted on every tryLoadAd, so several posts can queue up; each run
     * rechecks state before requesting anything.
     */
    private final Runnable loadAdRunnable;

    /**
     * Replaced as a whole by setSettings; entries already cached keep the expiry they were given
     * when they were created.
     */
    StreamAdSource.Settings settings;
    private NativeAdConfig nativeAdConfig;

    /**
     * Loaded ads in rotation order: dequeueAd takes the head and appends it to the tail.
     */
    List<Entry> entries;
    WeakReference<Context> weekContext;

    /**
     * Upper bound on requests fired per batch, from ConnectionPolicy.adjustCount over
     * capacity.max; it stays 0 until setContext runs.
     */
    private int threadCount;
    private boolean dynamicTemplate;

    StreamAdSource(String adUnitId,
                   StreamAdSource.Settings settings,
                   Deque<LoadedNativeAd> loadingNativeAds,
                   Handler handler) {
        this.handler = handler;
        this.adUnitId = adUnitId;
        this.entries = new ArrayList<Entry>(settings.capacity.max);
        this.settings = settings;
        this.loadingNativeAds = loadingNativeAds;
        this.loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                performLoadAd();
            }
        };
    }

    /**
     * Uses the builder defaults: min 1, max 3, maxVideo 2 and a cache time of 1800000 ms (30
     * minutes). The no-argument Handler binds to the calling thread's Looper, so the first
     * getInstance for an id must run on a thread that has one.
     */
    private StreamAdSource(String adUnitId) {
        this(adUnitId,
                new StreamAdSource.Settings.SettingsBuilder().build(),
                new ArrayDeque<LoadedNativeAd>(),
                new Handler()
        );
    }

    /**
     * Gets a new instance of a {@link StreamAdSource}, if there is an instance associated with the {@code adUnitId},
     * it will be returned (in every case the {@link Context} will be updated)
     *
     * @param context  The application's context.
     * @param adUnitId The ad unit identifier.
     */
    public static synchronized StreamAdSource getInstance(Context context, String adUnitId) {
        StreamAdSource streamAdSource = INSTANCES.get(adUnitId);
        if (streamAdSource == null) {
            streamAdSource = new StreamAdSource(adUnitId);
            INSTANCES.put(adUnitId, streamAdSource);
        }
        // Runs on every call, including for an existing instance, so the context and threadCount
        // follow the latest caller.
        streamAdSource.setContext(context);
        return streamAdSource;
    }

    @Keep
    static synchronized StreamAdSource removeInstance(String adUnitId) {
        // Returns the removed source, or null if none was registered; clear is not called on it
        // here.
        return INSTANCES.remove(adUnitId);
    }

    @Override
    public synchronized void onAdLoaded(NativeAd nativeAd) {
        // Matching by id against loadingNativeAds means callbacks for ads that this source did not
        // start, or has already removed, are ignored.
        LoadedNativeAd loadedNativeAd = findLoadingAd((LoadedNativeAd) nativeAd);
        if (loadedNativeAd == null) {
            return;
        }

        if (loadedNativeAd.isReady()) {
            if (!entries.isEmpty()) {
                //drop the highest in case it is opened or expired
                Entry maxEntry = Collections.max(entries, COMPARATOR);
                if (maxEntry.opened || maxEntry.isExpired()) {
                    // Marks the evicted ad as no longer part of the pool before it leaves entries.
                    maxEntry.ad.inStream = false;
                    entries.remove(maxEntry);
                }
            }
            loadedNativeAd.inStream = true;
            entries.add(new Entry(loadedNativeAd, settings.cacheTime));
        } else {
            // An ad that loaded but is not ready is destroyed and never enters the rotation.
            loadedNativeAd.destroy();
        }

        // Removed from the loading set only after its fate is decided; once the set is empty, the
        // posted performLoadAd can start the next batch.
        loadingNativeAds.remove(loadedNativeAd);
        tryLoadAd();
        // With the default min of 1, every ready load notifies the listeners.
        if (entries.size() >= settings.capacity.min) {
            notifyAdsAvailable();
        }

        // Forwarded to the registered callbacks whether the ad was kept or destroyed.
        adCallbacks.onAdLoaded(nativeAd);
    }

    @Override
    public synchronized void onAdFailed(NativeAd nativeAd, ResponseStatus responseStatus) {
        LoadedNativeAd loadedNativeAd = findLoadingAd((LoadedNativeAd) nativeAd);
        if (loadedNativeAd == null) {
            return;
        }
        // A failed ad is torn down with onActivityDestroyed and removed from loading; no new load
        // is posted from this path.
        loadedNativeAd.onActivityDestroyed();

        loadingNativeAds.remove(loadedNativeAd);

        adCallbacks.onAdFailed(nativeAd, responseStatus);
    }

    @Override
    public synchronized void onAdOpened(NativeAd nativeAd) {
        LoadedNativeAd loadedNativeAd = (LoadedNativeAd) nativeAd;
        // Marking the entry opened makes it the first candidate for replacement in onAdLoaded and
        // counts it as droppable in performLoadAd, so a reload is scheduled.
        for (Entry entry : entries) {
            if (loadedNativeAd.id.equals(entry.ad.id)) {
                entry.opened = true;
                tryLoadAd();
                break;
            }
        }

        adCallbacks.onAdOpened(nativeAd);
    }

    @Override
    public synchronized void onAdClicked(NativeAd nativeAd) {
        LoadedNativeAd loadedNativeAd = (LoadedNativeAd) nativeAd;
        for (Entry entry : entries) {
            // The first click on an entry that is not yet opened goes through onAdOpened, so
            // callbacks receive onAdOpened before onAdClicked. The nested call works because the
            // monitor is reentrant.
            if (loadedNativeAd.id.equals(entry.ad.id) && !entry.opened) {
                onAdOpened(nativeAd);
                break;
            }
        }

        adCallbacks.onAdClicked(nativeAd);
    }

    @Override
    public synchronized void onAdClosed(NativeAd nativeAd) {
        adCallbacks.onAdClosed(nativeAd);
    }

    @Override
    public synchronized void onAdCompleted(NativeAd nativeAd) {
        adCallbacks.onAdCompleted(nativeAd);
    }

    /**
     * Keeps only a weak reference to the context
     * so that it can be garbage collected. It is automatically
     * called by the {@link StreamAdSource#getInstance(Context, String)}
     *
     * @param context The application's context.
     */
    synchronized void setContext(Context context) {
        weekContext = new WeakReference<Context>(context);
        // Recomputed on each new context because the request budget depends on the context passed
        // to ConnectionPolicy.
        threadCount = ConnectionPolicy.adjustCount(context, settings.capacity.max);
    }

    /**
     * This method clears the reference to the context
     * so that it can be garbage collected.
     */
    void clear() {
        // destroy any reference
        if (weekContext != null) {
            // Clearing the shared weak reference makes performLoadAd return early until setContext
            // supplies a new one. Entries stay in the list after their ads are told the activity
            // is destroyed.
            weekContext.clear();
        }
        for (Entry entry : entries) {
            entry.ad.onActivityDestroyed();
        }
    }

    /**
     * Indicates that we want this streamAdSource to start loading ad streams.
     * When it loads one or more ads the provided listener is called so one can use the {@link #dequeueAd()}
     *
     * @param nativeAdCallback NativeAdCallback
     * @param adsAvailable     AdsAvailableListener
     */
    public synchronized void loadAd(NativeAdCallback nativeAdCallback, AdsAvailableListener adsAvailable) {
        // Each call appends another listener and callback without checking for duplicates, so
        // registering the same object twice notifies it twice.
        listenerRefs.add(new WeakReference<AdsAvailableListener>(adsAvailable));
        adCallbacks.addCallback(nativeAdCallback);
        if (!entries.isEmpty()) {
            //if there are ads at the list notify new listener
            notifyAdsAvailable();
        }
        tryLoadAd();
    }

    /**
     * This will override the default values for this streamAdSource only
     *
     * @param cacheTime Cache time in milliseconds
     * @param capacity  capacity
     */
    public synchronized void setSettings(Long cacheTime,
                                         InFeedCapacity capacity) {
        // A null cacheTime or capacity falls back to the defaults rather than to the previous
        // settings.
        this.settings = new Settings.SettingsBuilder()
                .setCacheTime(cacheTime)
                .setCapacity(capacity)
                .build();

        // threadCount is only recomputed while a context is still reachable; otherwise the old
        // budget stays until setContext.
        Context context = weekContext == null ? null : weekContext.get();

        if (context != null) {
            threadCount = ConnectionPolicy.adjustCount(context, settings.capacity.max);
        }
    }

    /**
     * Method to get the next {@link LoadedNativeAd} that was loaded and validated from this stream ad source.
     * Also triggers loading of further ads.
     *
     * @return A ready {@link LoadedNativeAd}, or {@code null} if there is no such ad
     */
    public synchronized LoadedNativeAd dequeueAd() {
        // A load is scheduled before the lookup, so dequeuing also refills the pool.
        tryLoadAd();

        if (entries.isEmpty()) {
            return null;
        }
        // Rotation example: entries [A, B, C] returns A, leaving [B, C, A] with A's impressions
        // raised by one. An expired head is dropped from the list and null is returned for this
        // call, even when later entries are still valid.
        Entry poll = entries.remove(0);
        if (poll != null) {
            boolean expired = poll.isExpired();
            if (expired) {
                return null;
            }
            poll.impressions++;
            entries.add(poll);
            return poll.ad;
        }

        return null;
    }

    private void tryLoadAd() {
        handler.post(loadAdRunnable);
    }

    private synchronized void performLoadAd() {
        // Without a live context no ad can be built, so nothing is requested.
        Context context = weekContext == null ? null : weekContext.get();
        if (context == null) {
            return;
        }

        if (!loadingNativeAds.isEmpty()) {
            return;
        }

        // Slots to fill: with max 3 and two entries, 1 is missing. When the pool is full, every
        // opened or expired entry counts as a slot; for example, three entries with one opened and
        // one expired give 2.
        int missing = settings.capacity.max - entries.size();
        if (missing <= 0) {
            // check if it can be dropped
            missing = 0;
            for (Entry entry : entries) {
                if (entry.opened || entry.isExpired()) {
                    missing++;
                }
            }
        }

        // Capped by the request budget; loadingNativeAds is empty at this point, so threadCount
        // alone limits the batch. With threadCount 2 and 3 missing, 2 requests are fired.
        missing = Math.min(threadCount - loadingNativeAds.size(), missing);
        // fire x amount of requests
        if (missing > 0) {
            for (int i = 0; i < missing; i++) {
                // Each ad is built with the application context and the current nativeAdConfig and
                // dynamicTemplate, and it receives this source both in the constructor and as its
                // callback.
                LoadedNativeAd loadedNativeAd = new LoadedNativeAd(context.getApplicationContext(),
                        adUnitId, null, null,
                        new StandaloneVisibilityChecker(), this,
                        nativeAdConfig, dynamicTemplate);

                loadedNativeAd.setCallback(this);

                // loadMediation starts only once the ad is tracked, so its load or fail callback
                // can be matched by findLoadingAd.
                boolean added = loadingNativeAds.add(loadedNativeAd);
                if (added) {
                    loadedNativeAd.loadMediation();
                }
            }
        }
    }

    /**
     * Choose for dynamic ad template creation
     *
     * @param dynamicTemplate boolean
     */
    public synchronized void setDynamicTemplate(boolean dynamicTemplate) {
        // Read only when performLoadAd builds new ads; ads already loaded or loading keep their
        // value.
        this.dynamicTemplate = dynamicTemplate;
    }

    /**
     * Set native ad config
     *
     * @param nativeAdConfig nativeAdConfig
     */
    public synchronized void setNativeAdConfig(NativeAdConfig nativeAdConfig) {
        // Like dynamicTemplate, this is picked up only by ads created in later batches.
        this.nativeAdConfig = nativeAdConfig;
    }

    /**
     * Check is provided ad exists in entries list
     *
     * @param ad The nativeAd to check
     */
    public synchronized boolean hasAd(LoadedNativeAd ad) {
        // Matches by id against cached entries only; ads still loading are not found.
        for (Entry entry : entries) {
            if (ad.id.equals(entry.ad.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not synchronized itself; it is called only from the synchronized load and fail callbacks,
     * which hold the lock.
     */
    private LoadedNativeAd findLoadingAd(LoadedNativeAd nativeAd) {
        for (LoadedNativeAd loadedNativeAd : loadingNativeAds) {
            if (nativeAd.id.equals(loadedNativeAd.id)) {
                return loadedNativeAd;
            }
        }
        return null;
    }

    private synchronized void notifyAdsAvailable() {
        // Iterates in registration order and skips listeners that have been collected.
        for (WeakReference<AdsAvailableListener> weakRef : listenerRefs) {
            AdsAvailableListener listener = weakRef.get();
            if (listener != null) {
                listener.onAdsAvailable();
            }
        }
    }

    public void dump(Printer p, String prefix) {
        // Prints a header with the ad unit id and the instance's identity hash in hex, then both
        // lists with a deeper indent; it does not take the instance lock.
        p.println(prefix + "StreamAdSource (adUnitId:" + adUnitId + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");

        p.println(prefix + "  " + "loadingNativeAds:");
        for (LoadedNativeAd ad : loadingNativeAds) {
            ad.dump(p, prefix + "    ");
        }

        p.println(prefix + "  " + "entries:");
        for (Entry ad : entries) {
            ad.ad.dump(p, prefix + "    ");
        }
    }

    @Override
    public synchronized void onResourcesLoaded(VideoAdapter ad) {
        // A banner-only ad completes at once. A video ad asks checkVideo only if fewer than
        // maxVideo other unopened entries allow video; checkVideo later answers through
        // onVideoChecked.
        if (!ad.hasVideo()) {
            ad.notifyBannerLoaded();
        } else {
            int availableVideosCount = getAvailableVideosCount(ad);
            if (availableVideosCount < settings.capacity.maxVideo) {
                ad.checkVideo(this);
            } else {
                // no room for another video ad
                ad.prepareVideo(false);
                ad.notifyBannerLoaded();
            }
        }
    }

    @Override
    public synchronized void onVideoChecked(boolean cachingSupported, VideoAdapter ad) {
        // Recounts because entries may have changed since checkVideo was started. Video is
        // prepared only if caching is supported and there is still room, and the banner is
        // reported loaded in both cases.
        int availableVideosCount = getAvailableVideosCount(ad);
        ad.prepareVideo(cachingSupported && availableVideosCount < settings.capacity.maxVideo);
        ad.notifyBannerLoaded();
    }

    /**
     * Counts unopened entries whose adapter is a VideoAdapter that allows video, excluding the ad
     * being asked about. For example, with maxVideo 2 and two other such entries, the result is 2,
     * which is not below 2, so the new ad gets no video.
     */
    private synchronized int getAvailableVideosCount(VideoAdapter ad) {
        int availableVideos = 0;
        for (Entry entry : entries) {
            if (!entry.opened && entry.ad.adapter instanceof VideoAdapter) {
                VideoAdapter videoAdapter = (VideoAdapter) entry.ad.adapter;
                if (videoAdapter == ad) {
                    continue;
                }
                if (videoAdapter.isVideoAllowed()) {
                    availableVideos++;
                }
            }
        }
        return availableVideos;
    }

    // ====================================================================================================
    // Inner Classes

    static final class Settings {
        /**
         * Immutable once built, so setSettings swaps in a new object rather than editing fields.
         */
        final Capacity capacity;
        final long cacheTime;

        private Settings(Capacity capacity, long cacheTime) {
            this.capacity = capacity;
            this.cacheTime = cacheTime;
        }

        static final class Capacity {
            final int min;
            final int max;
            final int maxVideo;

            private Capacity(int min, int max, int maxVideo) {
                this.min = min;
                this.max = max;
                this.maxVideo = maxVideo;
            }

            /**
             * Boxed fields, so null means unset and build falls back to the defaults.
             */
            static class CapacityBuilder {
                private Integer min;
                private Integer max;
                private Integer maxVideo;

                CapacityBuilder() {
                }

                CapacityBuilder(InFeedCapacity capacity) {
                    this.min = capacity.min;
                    this.max = capacity.max;
                    this.maxVideo = capacity.maxVideo;
                }

                /**
                 * Fills each unset bound with its default independently, so a partly set builder
                 * keeps its set values.
                 */
                public Capacity build() {
                    if (this.min == null) {
                        this.min = DEFAULT_MIN_FILL_CAPACITY;
                    }
                    if (this.max == null) {
                        this.max = DEFAULT_MAX_FILL_CAPACITY;
                    }
                    if (this.maxVideo == null) {
                        this.maxVideo = DEFAULT_VIDEO_CAPACITY;
                    }
                    return new Capacity(this.min, this.max, this.maxVideo);
                }
            }
        }

        static class SettingsBuilder {
            private Capacity.CapacityBuilder capacityBuilder;
            private Long cacheTime;

            SettingsBuilder setCapacity(InFeedCapacity capacity) {
                // A null capacity leaves all three bounds at their defaults.
                this.capacityBuilder = capacity == null ? null : new Capacity.CapacityBuilder(capacity);
                return this;
            }

            StreamAdSource.Settings.SettingsBuilder setCacheTime(Long cacheTime) {
                this.cacheTime = cacheTime;
                return this;
            }

            public StreamAdSource.Settings build() {
                if (capacityBuilder == null) {
                    this.capacityBuilder = new Capacity.CapacityBuilder();
                }
                // A null cache time becomes the 30-minute default.
                if (this.cacheTime == null) {
                    this.cacheTime = DEFAULT_CACHE_TIME_MS;
                }
                return new Settings(capacityBuilder.build(), this.cacheTime);
            }
        }
    }

    /**
     * Ascending order puts unopened before opened, then unexpired before expired, then fewer
     * impressions first. For example, an unopened, unexpired entry with 5 impressions still sorts
     * below any opened one.
     */
    static class EntryComparator implements Comparator<Entry> {
        @Override
        public int compare(Entry left, Entry right) {
            return compareEntries(left, right);
        }

        public int compareEntries(Entry left, Entry right) {
            if (left.opened && !right.opened) {
                return 1;
            }
            if (!left.opened && right.opened) {
                return -1;
            }

            if (left.isExpired() && !right.isExpired()) {
                return 1;
            }
            if (!left.isExpired() && right.isExpired()) {
                return -1;
            }

            if (left.impressions < right.impressions) {
                return -1;
            }

            if (left.impressions > right.impressions) {
                return 1;
            }

            return 0;
        }
    }

    static class Entry {
        final LoadedNativeAd ad;
        boolean opened;
        int impressions;
        /**
         * Absolute deadline on the SystemClock.elapsedRealtime clock; the constructor's expireTime
         * argument is a duration added to the current time.
         */
        long expireTime;

        Entry(LoadedNativeAd ad, long expireTime) {
            this(ad, false, 0, expireTime);
        }

        Entry(LoadedNativeAd ad, boolean opened, int impressions, long expireTime) {
            this.ad = ad;
            this.opened = opened;
            this.impressions = impressions;
            // elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
            // changes.
            this.expireTime = SystemClock.elapsedRealtime() + expireTime;
        }

        boolean isExpired() {
            // Inclusive, so an entry counts as expired at the exact deadline.
            return expireTime <= SystemClock.elapsedRealtime();
        }
    }

    /**
     * Fans each ad event out to every callback that is still reachable, under its own lock,
     * separate from the source's.
     */
    private static class AdCallbacks implements NativeAdCallback {
        private final LinkedList<WeakReference<NativeAdCallback>> callbackRefs = new LinkedList<WeakReference<NativeAdCallback>>();

        private synchronized void addCallback(NativeAdCallback nativeAdCallback) {
            callbackRefs.add(new WeakReference<NativeAdCallback>(nativeAdCallback));
        }

        @Override
        public synchronized void onAdLoaded(NativeAd ad) {
            for (WeakReference<NativeAdCallback> weakReference : callbackRefs) {
                NativeAdCallback callback = weakReference.get();
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }
        }

        @Override
        public synchronized void onAdFailed(NativeAd ad, ResponseStatus responseStatus) {
            for (WeakReference<NativeAdCallback> weakReference : callbackRefs) {
                NativeAdCallback callback = weakReference.get();
                if (callback != null) {
                    callback.onAdFailed(ad, responseStatus);
                }
            }
        }

        @Override
        public synchronized void onAdOpened(NativeAd ad) {
            for (WeakReference<NativeAdCallback> weakReference : callbackRefs) {
                NativeAdCallback callback = weakReference.get();
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }
        }

        @Override
        public synchronized void onAdClicked(NativeAd ad) {
            for (WeakReference<NativeAdCallback> weakReference : callbackRefs) {
                NativeAdCallback callback = weakReference.get();
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }
        }

        @Override
        public synchronized void onAdClosed(NativeAd ad) {
            for (WeakReference<NativeAdCallback> weakReference : callbackRefs) {
                NativeAdCallback callback = weakReference.get();
                if (callback != null) {
                    callback.onAdClosed(ad);
                }
            }
        }

        @Override
        public synchronized void onAdCompleted(NativeAd ad) {
            for (WeakReference<NativeAdCallback> weakReference : callbackRefs) {
                NativeAdCallback callback = weakReference.get();
                if (callback != null) {
                    callback.onAdCompleted(ad);
                }
            }
        }
    }
}
