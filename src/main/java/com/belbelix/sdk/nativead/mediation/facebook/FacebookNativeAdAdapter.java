/*
 * Adapts one Facebook NativeAd to the SDK's native mediation flow. loadAd starts the Facebook
 * load, and the adapter receives that ad's callbacks itself. onAdLoaded copies the text, image
 * URLs and rating into NativeAdData and passes them to NativeAdResourceLoader while the CDN
 * latency clock runs. onAllResourceLoaded stores the resolved data and reports the ad as loaded.
 * renderAdView works only after that point, and invalidateAd tears the ad down. The isDestroyed
 * flag from the superclass makes callbacks that arrive late do nothing.
 */
package com.belbelix.sdk.nativead.mediation.facebook;

import android.content.Context;
import android.graphics.Color;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.mediation.facebook.Args;
import com.belbelix.sdk.mediation.facebook.FacebookMediationAdapter;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.util.List;

/**
 * Acts as the Facebook ad listener and as the resource loader listener, so both load stages report
 * back to this one object.
 */
class FacebookNativeAdAdapter extends FacebookMediationAdapter<NativeMediationListener>
        implements Dumpable, Latent, NativeMediationAdapter, NativeAdResourceLoader.Listener {

    private final NativeAd nativeAd;

    private final NativeAdResourceLoader resourceLoader;

    private final boolean mediaViewEnabled;

    private final Latency.Builder latencyBuilder;

    /**
     * Stays null until every image resource has resolved; renderAdView refuses to draw while it is
     * null.
     */
    private NativeAdData.AdData adData;

    FacebookNativeAdAdapter(@NonNull Args args,
                            @NonNull Context context,
                            boolean mediaViewEnabled,
                            @NonNull NativeMediationListener listener,
                            @NonNull MediationLogger mediationLogger) {
        super(args, listener, mediationLogger);
        this.mediaViewEnabled = mediaViewEnabled;
        resourceLoader = new NativeAdResourceLoader(context);
        nativeAd = new NativeAd(context, args.placementId);
        // The listener is attached before loadAd can run, so no load callback is missed.
        nativeAd.setAdListener(this);
        latencyBuilder = new Latency.Builder();
    }

    @Override
    public void loadAd() {
        super.loadAd();
        nativeAd.loadAd();
    }

    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @Nullable ImpressionOptions impressionOptions) {
        // The Facebook ad must be loaded and the images resolved; if the image download failed,
        // adData stays null and rendering is skipped.
        if(nativeAd.isAdLoaded() && adData != null) {
            AdChoicesView adChoices = new AdChoicesView(adView.getContext(), nativeAd, true);
            MediaView mediaView = null;
            // When the media view is disabled, MediaParams receives a null media view.
            if(mediaViewEnabled) {
                mediaView = new MediaView(adView.getContext());
                mediaView.setBackgroundColor(Color.TRANSPARENT);
                mediaView.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                mediaView.setNativeAd(nativeAd);
            }
            NativeAdView.MediaParams mediaParams = new NativeAdView.MediaParams.Builder()
                    .setMediaView(mediaView)
                    .setClickable(true)
                    .build();
            adView.renderAdData(adData, adChoices, mediaParams);
            List<View> clickableViews = adView.getClickableViews();
            // Interaction is registered only if the rendered view exposes at least one clickable
            // view.
            if (!clickableViews.isEmpty()) {
                nativeAd.registerViewForInteraction(adView, clickableViews);
            }
        } else {
            mediationLogger.error("[Facebook] nativeAd is not available for showing");
        }
    }

    @Override
    public void invalidateAd() {
        // Views are unregistered and the listener detached before destroy, so no callback reaches
        // this adapter during or after teardown.
        nativeAd.unregisterView();
        nativeAd.setAdListener(null);
        nativeAd.destroy();
        super.invalidateAd();
    }

    @Override
    public void clear() {
        // Only releases the registered views; the loaded ad, its listener and adData are kept, so
        // renderAdView can be called again.
        nativeAd.unregisterView();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Callbacks for any Ad other than this adapter's own instance are ignored.
        if (ad != nativeAd) {
            return;
        }
        super.onError(ad, adError);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if(isDestroyed) {
            return;
        }
        if (ad != nativeAd) {
            return;
        }

        final NativeAdData.AdData.Builder builder = new NativeAdData.AdData.Builder()
                .setTitle(nativeAd.getAdTitle())
                .setText(nativeAd.getAdBody())
                .setCallToAction(nativeAd.getAdCallToAction());

        // Only the icon URL is recorded here; the image itself is fetched later by resourceLoader.
        if(nativeAd.getAdIcon() != null) {
            builder.setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                @Override
                public NativeAdData.AdData.Image.Builder set(
                        @NonNull NativeAdData.AdData.Image.Builder imageBuilder) {
                    // getAdIcon is read again when the setter runs, not when it is created.
                    return imageBuilder
                            .setUrl(nativeAd.getAdIcon().getUrl());
                }
            });
        }

        if(nativeAd.getAdCoverImage() != null) {
            builder.setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                @Override
                public NativeAdData.AdData.Image.Builder set(
                        @NonNull NativeAdData.AdData.Image.Builder imageBuilder) {
                    return imageBuilder
                            .setUrl(nativeAd.getAdCoverImage().getUrl());
                }
            });
        }

        // Held in a final local so the anonymous setter can capture it.
        final NativeAd.Rating rating = nativeAd.getAdStarRating();
        if(rating != null) {
            builder.setStarRating(new NativeAdData.Setter<NativeAdData.AdData.Rating.Builder>() {
                @Override
                public NativeAdData.AdData.Rating.Builder set(
                        @NonNull NativeAdData.AdData.Rating.Builder ratingBuilder) {
                    return ratingBuilder
                            .setScale(rating.getScale())
                            .setValue(rating.getValue());
                }
            });
        }

        // Stopped in onAllResourceLoaded or onFailedToLoad, whichever the loader calls.
        latencyBuilder.startCdnMeasure();
        resourceLoader.load(builder.build(), this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (ad != nativeAd) {
            return;
        }
        super.onAdClicked(ad);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        if(isDestroyed) {
            return;
        }
        if (ad != nativeAd) {
            return;
        }
        // A Facebook logged impression is reported to the mediation listener as a show.
        mediationListener.onBannerShow();
    }

    //Dumpable
    @Override
    public void dump(@NonNull Printer p, @NonNull String prefix) {
        // Prints the prefix, toString() and the identity hash in hex, for example "
        // FacebookNativeMediationAdapter (…) {1a2b3c}".
        p.println(prefix + "FacebookNativeMediationAdapter (" + toString()
                + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
    }

    @Override
    public int getUniqueId() {
        // Returns the same constant for every instance of this adapter.
        return 6;
    }

    //Latent
    @NonNull
    @Override
    public Latency getLatency() {
        return latencyBuilder.build();
    }

    @Override
    public void onAllResourceLoaded(@NonNull final NativeAdData.AdData resolvedAdData) {
        if(isDestroyed) {
            return;
        }
        latencyBuilder.stopCdnMeasure();
        // adData is assigned before onBannerLoaded, so a render started from inside that callback
        // finds the data ready.
        adData = resolvedAdData;
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onFailedToLoad(@NonNull final IOException e) {
        if(isDestroyed) {
            return;
        }
        latencyBuilder.stopCdnMeasure();
        mediationLogger.error("[Facebook] failed to load images", e);
        // An image download failure fails the whole load with AdapterStatus.ERROR, and adData
        // stays null.
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onClose() {
        if(isDestroyed) {
            return;
        }
        mediationListener.onBannerClose();
    }

}
