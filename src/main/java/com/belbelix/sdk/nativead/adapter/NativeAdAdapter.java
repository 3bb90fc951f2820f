/*
 * Loads, renders and tracks one server-provided native ad, with an optional VAST video in place of
 * its media image. Loading is a chain of callbacks: startLoad asks the resource loader for the
 * ad's assets, then onAllResourceLoaded wraps them in an AdData and hands control to the
 * resource-check listener. By default that listener is this object, and the chain goes on through
 * checkVideo, the VAST loader, onVideoChecked and prepareVideo, ending with the mediation
 * listener's banner-loaded call. The adData field is the state shared across these steps; each
 * later stage replaces it with a new copy, for example one that carries the video's cache status.
 * renderAdView can show the ad only after adData is set, and after invalidateAd most callbacks
 * return early.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ViewImpressionTracker;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.internal.listeners.AdEventListener;
import com.belbelix.sdk.nativead.events.listeners.MediaEventListener;
import com.belbelix.sdk.nativead.mediation.NativeAdVastCacheLoader;
import com.belbelix.sdk.nativead.mediation.NativeAdVastLoader;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.VideoAdapter;
import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;
import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.widget.NativeVastView;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements many callback interfaces so that each loader and view it creates reports back to this
 * same object; most of those callbacks check the destroyed flag first.
 */
public class NativeAdAdapter implements View.OnClickListener, Dumpable,
        Latent, ViewImpressionTracker.Listener, AdEventListener, MediaEventListener,
        NativeAdVastLoader.LoadCallback, NativeMediationAdapter, VideoAdapter, VideoAdapter.ResourceCheckListener,
        NativeAdResourceLoader.Listener {

    private final Context context;
    private final NativeMediationListener listener;
    private final MediationLogger logger;
    private final boolean videoAllowed;
    private final ViewImpressionTrackerManager impressionTrackerManager;
    private final MediaViewBinder mediaViewBinder;
    /**
     * Set only by prepareVideo, true once a media model exists for an allowed and loaded video;
     * onAdHidden clears it again when caching that video fails.
     */
    private boolean videoAvailable;

    /**
     * Null until onAllResourceLoaded runs, then replaced by the copies that onLoaded, onAdShown
     * and onAdHidden receive, so renderAdView, checkVideo and prepareVideo read the latest stage's
     * version.
     */
    @Nullable
    private AdData adData;

    private final NativeAdData nativeData;
    private final Callbacks callbacks;
    private final NativeAdResourceLoader resourceLoader;
    private final Latency.Builder latencyBuilder;
    private final NativeAdVastLoader vastLoader;
    private final NativeAdVastCacheLoader vastCacheLoader;
    /**
     * Created in prepareVideo only when the media model asks for a subscriber, so it can still be
     * null when invalidateAd unsubscribes it.
     */
    private EventSubscriber vastEventSubscriber;
    /**
     * Receives onResourcesLoaded and onVideoChecked during loading; when the caller passes null
     * this object fills the role, which gives the chain resources, then video check, then banner
     * loaded.
     */
    private final VideoAdapter.ResourceCheckListener loadListener;

    /**
     * Set to true by invalidateAd and never reset in this class, so an invalidated adapter cannot
     * start another load.
     */
    private boolean destroyed;

    /**
     * Keeps every media view created during rendering together with its bound listener, so clear
     * can detach all of them in one pass.
     */
    private static class MediaViewBinder {

        @NonNull
        final Map<NativeMediaView, MediaEventListener> mediaViews = new HashMap<>();

        public void bind(@NonNull final NativeMediaView rootView,
                         @NonNull final MediaEventListener listener) {
            rootView.setImpressionListener(listener);
            mediaViews.put(rootView, listener);
        }

        /**
         * Resetting each view drops its listener and clears its VAST player; the map is then
         * emptied, so a view bound again later is simply added anew.
         */
        public void unbindAll() {
            for (final NativeMediaView nativeMediaView : mediaViews.keySet()) {
                nativeMediaView.reset();
            }
            mediaViews.clear();
        }
    }

    /**
     * Turns cache events for one video URL into a new AdData whose VAST media model records the
     * cache result, and passes that copy back to the adapter.
     */
    private static class VastLoadListener implements VastMediaLoadingEventSubscriber.Listener {

        private final AdData adData;
        private final AdEventListener listener;

        VastLoadListener(@NonNull final AdData adData,
                         @NonNull final AdEventListener listener) {
            this.adData = adData;
            this.listener = listener;
        }

        @Override
        public void onLoaded(@NonNull final String mediaUrl,
                             @NonNull final String localPath) {
            // A finished download is passed on as LOADED with the local file path; the adapter's
            // onAdShown only stores the new copy.
            listener.onAdShown(buildAdData(new CacheStatus(CacheStatus.Status.LOADED, localPath)));
        }

        @Override
        public void onError(@NonNull final String mediaUrl,
                            @Nullable final String message) {
            // A failed download is passed on as ERROR with no path; the adapter's onAdHidden
            // stores the copy and also marks video as unavailable.
            listener.onAdHidden(buildAdData(new CacheStatus(CacheStatus.Status.ERROR)));
        }

        @NonNull
        private AdData buildAdData(@NonNull final CacheStatus cacheStatus) {
            // Rebuilds through three nested builders, from ad data to VAST tag to VAST model to
            // media model, so that the cache status is the only value set on the rebuilt copy.
            return adData.newBuilder()
                    .applyVastTag(new NativeAdData.Setter<AdData.VastTagData.VastTagBuilder>() {
                        @NonNull
                        @Override
                        public AdData.VastTagData.VastTagBuilder set(@NonNull final AdData.VastTagData.VastTagBuilder vastTagBuilder) {
                            return vastTagBuilder.applyVastModel(new VastModel.Setter<VastModel.Builder>() {
                                @NonNull
                                @Override
                                public VastModel.Builder set(@NonNull final VastModel.Builder builder) {
                                    return builder.setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                                        @NonNull
                                        @Override
                                        public VastMediaModel.Builder set(@NonNull final VastMediaModel.Builder builder) {
                                            return builder.setCacheStatus(cacheStatus);
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .build();
        }

    }

    /**
     * Returns null when the media model needs no subscriber, and then prepareVideo neither starts
     * the cache load nor subscribes; otherwise the subscriber watches the model's media URL and
     * reports to the given listener.
     */
    @Nullable
    private static EventSubscriber createSubscriber(@NonNull final VastMediaModel mediaModel,
                                                    @NonNull final VastLoadListener loadListener) {
        if (!mediaModel.isVastEventSubscriberRequired()) {
            return null;
        }
        final EventSubscriber eventSubscriber
                = new VastMediaLoadingEventSubscriber(mediaModel.mediaUrl);
        ((VastMediaLoadingEventSubscriber) eventSubscriber).setListener(loadListener);

        return eventSubscriber;
    }

    /**
     * Supplies real loaders and a fresh latency builder; the other constructor creates the VAST
     * loader, the impression tracker manager and the media view binder in every case.
     */
    public NativeAdAdapter(@NonNull final Context context,
                           @NonNull final NativeAdData data,
                           @NonNull final Callbacks callbacks,
                           final boolean videoAllowed,
                           @Nullable final ResourceCheckListener loadListener,
                           @NonNull final NativeMediationListener listener,
                           @NonNull final MediationLogger logger)
            throws InvalidConfigurationException {
        this(context, data,
                callbacks, videoAllowed, new NativeAdResourceLoader(context),
                new NativeAdVastCacheLoader(context), new Latency.Builder(), loadListener, listener, logger);
    }

    @VisibleForTesting
    NativeAdAdapter(@NonNull final Context context,
                    @NonNull final NativeAdData data,
                    @NonNull final Callbacks callbacks,
                    final boolean videoAllowed,
                    @NonNull final NativeAdResourceLoader belbelixNativeResourceLoader,
                    @NonNull final NativeAdVastCacheLoader vastCacheLoader,
                    @NonNull final Latency.Builder latencyBuilder,
                    @Nullable final ResourceCheckListener loadListener,
                    @NonNull final NativeMediationListener listener,
                    @NonNull final MediationLogger logger)
            throws InvalidConfigurationException {
        // Rejects a missing ad payload up front, so no later step has to check nativeData for
        // null.
        if (data == null) {
            throw new InvalidConfigurationException("Received wrong data for server native controller");
        }
        this.videoAllowed = videoAllowed;
        this.context = context;
        this.listener = listener;
        this.logger = logger;
        this.loadListener = loadListener == null ? this : loadListener;

        this.nativeData = data;
        this.callbacks = callbacks;
        this.resourceLoader = belbelixNativeResourceLoader;
        this.latencyBuilder = latencyBuilder;
        this.vastCacheLoader = vastCacheLoader;

        this.vastLoader = new NativeAdVastLoader(context);
        this.impressionTrackerManager = new ViewImpressionTrackerManager();
        this.mediaViewBinder = new MediaViewBinder();
    }

    @Override
    public void onActivityPaused() {
        // do nothing
    }

    @Override
    public void onActivityResumed() {
        // do nothing
    }

    /**
     * Handled like an explicit invalidateAd, which leaves the adapter unusable afterwards.
     */
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void loadAd() {
        startLoad(loadListener);
    }

    /**
     * Does nothing after destruction; otherwise it invalidates first, so later callbacks that
     * check the destroyed flag stop early, and then reports an ERROR load failure.
     */
    @Override
    public void interruptLoadAd() {
        if (destroyed) {
            return;
        }
        invalidateAd();
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    /**
     * Finds the media view left by an earlier render through its fixed id, then resets, empties
     * and detaches it, so rendering into a reused view never stacks two media views.
     */
    private static void removeMediaView(@NonNull final NativeAdView view) {
        final NativeMediaView aqMediaView = (NativeMediaView) view.findViewById(R.id.avo_nativead_media_view);
        if (aqMediaView != null) {
            aqMediaView.reset();
            aqMediaView.removeAllViews();
            view.removeView(aqMediaView);
        }
    }

    @Override
    public void renderAdView(@NonNull final NativeAdView view,
                             @Nullable final VisibilityChecker visibilityChecker,
                             @Nullable final ImpressionOptions options) {
        // Rendering before the resources have loaded only logs an error and leaves the view
        // untouched.
        if (adData == null) {
            logger.error("[Belbelix] nativeAd is not available for showing");
            return;
        }

        final NativeAdData.AdData coreAdData = adData.coreAdData;
        final VastModel vastModel = adData.getVastModel();

        removeMediaView(view);
        // A video media view is built only when video is allowed, the layout offers a media
        // container and the ad has a VAST model, and the ad's image becomes its fallback when
        // there is one; in every other case null is passed and the ad renders without video.
        final NativeMediaView mediaView = videoAllowed
                && view.getMediaContainerView() != null
                && vastModel != null ? createMediaView(
                view.getContext(),
                mediaViewBinder,
                vastModel,
                coreAdData.image != null
                        ? coreAdData.image.drawable
                        : null
        )
                : null;

        view.renderAdData(coreAdData, null, mediaView);

        // A failed impression registration is only logged, and rendering still goes on to set up
        // clicks.
        final boolean tracked = impressionTrackerManager.add(view, this, options, visibilityChecker);
        if (!tracked) {
            logger.error("[Belbelix] nativeAd was unable to track impression");
        }

        // Setup clicks
        setClickListeners(view.getClickableViews());
    }

    /**
     * Teardown marks the adapter destroyed, releases loader resources, stops listening for video
     * cache events and then runs clear; clear on its own only detaches views and tracking, while
     * this ends loading for good.
     */
    @Override
    public void invalidateAd() {
        destroyed = true;
        resourceLoader.release();
        EventManager.getInstance().unsubscribe(vastEventSubscriber);
        clear();
    }

    /**
     * Detaches impression tracking and media views but keeps adData and the destroyed flag, so the
     * ad can be rendered again into another view.
     */
    @Override
    public void clear() {
        impressionTrackerManager.clear();
        mediaViewBinder.unbindAll();
    }

    /**
     * Sends the same impression URLs as notifyImpression, which the media view triggers when
     * playback starts, so a show is reported from either path.
     */
    @Override
    public void recordImpression(@NonNull final View targetView) {
        if (destroyed) {
            return;
        }
        listener.onBannerShow(callbacks.impressionUrls);
    }

    private void setClickListeners(@NonNull final Collection<View> clickableViews) {
        for (final View clickableView : clickableViews) {
            clickableView.setOnClickListener(this);
        }
    }

    /**
     * Each clickable view set up during rendering, and the fallback image, lands here; the click
     * is reported with both click and impression URLs before the destination URL is opened.
     */
    @Override
    public void onClick(@NonNull final View view) {
        if (destroyed) {
            return;
        }
        listener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
        nativeData.openDestinationUrl(context);
    }

    @Override
    public void onClose() {
        if (destroyed) {
            return;
        }
        listener.onBannerClose();
    }

    /**
     * Prints one header line, in which an identity hash of 255 appears as ff, then delegates to
     * the impression tracker manager with the same prefix.
     */
    @Override
    public void dump(@NonNull final Printer printer, @Nullable final String prefix) {
        printer.println(prefix + "BelbelixNativeAdapter (" + this.toString() + ") {"
                + Integer.toHexString(System.identityHashCode(this)) + "}");
        impressionTrackerManager.dump(printer, prefix);
    }

    @Override
    public String toString() {
        return super.toString() +
                "; isDestroyed:" + destroyed + "; isVideoAllowed:" + videoAllowed
                + "; isVideoAvailable:" + videoAvailable;
    }

    @NonNull
    @Override
    public Latency getLatency() {
        return latencyBuilder.build();
    }

    /**
     * Returns the same value as ServerNativeAdAdapter.
     */
    @Override
    public int getUniqueId() {
        return 3;
    }

    /**
     * Reports the load start and starts the CDN latency timer; the timer stops in
     * onAllResourceLoaded or onFailedToLoad, whichever one the resource loader calls.
     */
    public void startLoad(@Nullable final VideoAdapter.ResourceCheckListener loadListener) {
        if (destroyed) {
            return;
        }
        listener.onStartLoad();
        latencyBuilder.startCdnMeasure();

        resourceLoader.load(nativeData.adData, this);
    }

    /**
     * Only non-empty VAST XML leads to a VAST load, whose result arrives in onLoaded or
     * onLoadFailed and goes to the stored listener; without it the given listener is told at once
     * that there is no video.
     */
    @Override
    public void checkVideo(@Nullable final VideoAdapter.ResourceCheckListener loadListener) {
        if (adData != null && adData.vastTag != null && !TextUtils.isEmpty(adData.vastTag.xml)) {
            vastLoader.load(adData, this);
            return;
        }
        loadListener.onVideoChecked(false, this);
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public boolean hasVideo() {
        // Uses the same test as checkVideo: true only for loaded ad data with a VAST tag whose XML
        // is non-empty.
        return adData != null && adData.vastTag != null && !TextUtils.isEmpty(adData.vastTag.xml);
    }

    @Override
    public void notifyBannerLoaded() {
        if (destroyed) {
            return;
        }
        listener.onBannerLoaded();
    }

    @Override
    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    @Override
    public void prepareVideo(final boolean videoLoaded) {
        // The media model is read only when video is allowed, the check reported a loaded video
        // and ad data exists; with video disallowed, for example, videoAvailable ends false even
        // if the ad carries a video.
        final VastMediaModel mediaModel =
                videoAllowed && videoLoaded && adData != null
                        ? adData.getMediaModel()
                        : null;

        if (mediaModel != null) {
            videoAvailable = true;

            vastEventSubscriber = createSubscriber(mediaModel,
                    new VastLoadListener(adData, this));
            // Without a subscriber nothing would receive the cache result, so the cache load is
            // skipped as well, while videoAvailable stays true.
            if (vastEventSubscriber != null) {
                vastCacheLoader.load(mediaModel);
                EventManager.getInstance().subscribe(vastEventSubscriber,
                        VastMediaLoadingEventSubscriber.getEventActions());
            }
        } else {
            videoAvailable = false;
        }
    }

    @Override
    public void onAllResourceLoaded(@NonNull final NativeAdData.AdData data) {
        latencyBuilder.stopCdnMeasure();
        // Wraps the loaded core data in a fresh AdData that replaces any earlier one, then passes
        // control to the resource-check listener.
        this.adData = new AdData.AdDataBuilder(data).build();
        loadListener.onResourcesLoaded(this);
    }

    /**
     * A failed asset load ends the whole load with an ERROR status, and no video check follows.
     */
    @Override
    public void onFailedToLoad(@NonNull final IOException e) {
        if (destroyed) {
            return;
        }
        latencyBuilder.stopCdnMeasure();
        logger.error("[Belbelix] failed to load images", e);
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void notifyImpression() {
        if (destroyed) {
            return;
        }
        listener.onBannerShow(callbacks.impressionUrls);
    }

    @Override
    public void onResourcesLoaded(final VideoAdapter adapter) {
        if (destroyed) {
            return;
        }
        // Default continuation when this object is its own resource-check listener: with video
        // allowed the VAST check runs next, otherwise the banner is reported loaded immediately.
        if (videoAllowed) {
            checkVideo(this);
        } else {
            listener.onBannerLoaded();
        }
    }

    @Override
    public void notifyVideoComplete() {
        if (destroyed) {
            return;
        }

        listener.onVideoComplete();
    }

    /**
     * Final step of the default chain: video state is settled before the banner-loaded call, so
     * the listener already sees the final isVideoAvailable value.
     */
    @Override
    public void onVideoChecked(final boolean videoLoaded, final VideoAdapter adapter) {
        prepareVideo(videoLoaded);
        notifyBannerLoaded();
    }

    @Override
    public void onAdShown(@NonNull final AdData adData) {
        this.adData = adData;
    }

    @Override
    public void onAdHidden(@NonNull final AdData adData) {
        this.adData = adData;
        this.videoAvailable = false;
    }

    /**
     * A parsed VAST response counts as a loaded video only if it yields a media model.
     */
    @Override
    public void onLoaded(@NonNull final AdData adData) {
        this.adData = adData;
        if (this.adData.getMediaModel() != null) {
            loadListener.onVideoChecked(true, this);
        } else {
            loadListener.onVideoChecked(false, this);
        }
    }

    /**
     * A failed VAST load is not a load failure; the ad still goes on as one without video.
     */
    @Override
    public void onLoadFailed(@NonNull final IOException e) {
        loadListener.onVideoChecked(false, this);
    }

    /**
     * The view is bound, which also sets its VAST player's listener, before the VAST model is set;
     * the fallback image gets this object as its click handler.
     */
    @NonNull
    private NativeMediaView createMediaView(@NonNull final Context context,
                                            @NonNull final MediaViewBinder mediaViewBinder,
                                            @NonNull final VastModel vastModel,
                                            @Nullable final Drawable drawable) {
        final NativeMediaView view = new NativeMediaView(context);
        view.setId(R.id.avo_nativead_media_view);

        mediaViewBinder.bind(view, this);

        view.setVast(vastModel);

        if (drawable != null) {
            view.setImage(drawable, this);
        }
        return view;
    }

    /**
     * Stacks an image and a VAST player in one full-size layout; the image starts hidden and is
     * shown only when the video fails, and a video start hides it again.
     */
    static class NativeMediaView extends RelativeLayout
            implements NativeVastView.Listener {

        final ImageView imageView;
        final NativeVastView vastView;
        private MediaEventListener impressionListener;

        NativeMediaView(@NonNull final Context context) {
            this(context, null);
        }

        NativeMediaView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
            this(context, attrs, 0);
        }

        NativeMediaView(@NonNull final Context context, @Nullable final AttributeSet attrs,
                        final int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            // MediaView
            this.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            this.setBackgroundColor(Color.TRANSPARENT);

            // ImageView
            final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView = new ImageView(context);
            imageView.setLayoutParams(imageParams);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setVisibility(GONE);
            addView(imageView);

            // VastView
            final RelativeLayout.LayoutParams vastParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            vastParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            vastView = new NativeVastView(context);
            vastView.setLayoutParams(vastParams);
            vastView.setBackgroundColor(Color.TRANSPARENT);
            addView(vastView);
        }

        void setImage(Drawable drawable, OnClickListener clickListener) {
            imageView.setImageDrawable(drawable);
            imageView.setOnClickListener(clickListener);
        }

        void setVast(@NonNull final VastModel vastModel) {
            vastView.setVast(vastModel);
        }

        /**
         * Also makes this view the VAST player's listener, so the player's start, completion and
         * error events pass through here before reaching the adapter.
         */
        void setImpressionListener(MediaEventListener impressionListener) {
            this.impressionListener = impressionListener;
            vastView.setListener(this);
        }

        /**
         * Drops the adapter listener first so that later player events are not forwarded, then
         * clears the VAST player.
         */
        void reset() {
            impressionListener = null;
            vastView.clear();
        }

        @Override
        public void onError() {
            // Posted to the view's message queue, so the visibility change runs on the UI thread;
            // without an image the whole media view is hidden rather than left empty.
            post(new Runnable() {
                @Override
                public void run() {
                    final boolean isImageAvailable = imageView.getDrawable() != null;
                    if (isImageAvailable) {
                        imageView.setVisibility(VISIBLE);
                        vastView.setVisibility(GONE);
                    } else {
                        setVisibility(GONE);
                    }
                }
            });
        }

        @Override
        public void onCompleted() {
            if (impressionListener != null) {
                impressionListener.notifyVideoComplete();
            }
        }

        /**
         * Playback start makes the whole view visible again, even after an earlier error hid it,
         * and counts as an impression.
         */
        @Override
        public void onStarted() {
            setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            vastView.setVisibility(VISIBLE);
            if (impressionListener != null) {
                impressionListener.notifyImpression();
            }
        }

        @Override
        public void onClick() {
            // do nothing
        }
    }

}
