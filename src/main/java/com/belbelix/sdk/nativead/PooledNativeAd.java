package com.belbelix.sdk.nativead;

import android.content.Context;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;

/**
 * The native ad {@link NativeAdPool} hands out: a {@link LoadedNativeAd} kept in the pool's
 * {@link AdCache}, so a later load for the same ad unit and views reuses it. Its callback hears
 * about this ad, not the inner one.
 */
class PooledNativeAd implements NativeAd {

    private final LoadedNativeAd loadedAd;
    private final AdCache adCache;
    private NativeAdCallback callback;

    PooledNativeAd(LoadedNativeAd loadedAd, AdCache adCache) {
        this.loadedAd = loadedAd;
        this.adCache = adCache;
    }

    /**
     * Loads a new ad unless one is loading.
     */
    void reloadAd() {
        // loadMediation() ignores the call while a load is in progress.
        loadedAd.loadMediation();
    }

    @Override
    public Context getContext() {
        return loadedAd.getContext();
    }

    @Override
    public String getAdUnitId() {
        return loadedAd.getAdUnitId();
    }

    @Override
    public void setCallback(final NativeAdCallback callback) {
        this.callback = callback;
        // A null callback clears the inner one too, so the loaded ad reports to nobody.
        loadedAd.setCallback(callback == null ? null : new NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Each event names this wrapper instead of the inner ad, because the wrapper is
                // what the cache holds and callers compare against.
                callback.onAdLoaded(PooledNativeAd.this);
            }

            @Override
            public void onAdFailed(NativeAd nativeAd, ResponseStatus status) {
                callback.onAdFailed(PooledNativeAd.this, status);
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
                callback.onAdClicked(PooledNativeAd.this);
            }

            @Override
            public void onAdOpened(NativeAd nativeAd) {
                callback.onAdOpened(PooledNativeAd.this);
            }

            @Override
            public void onAdClosed(NativeAd nativeAd) {
                callback.onAdClosed(PooledNativeAd.this);
            }

            @Override
            public void onAdCompleted(NativeAd nativeAd) {
                callback.onAdCompleted(PooledNativeAd.this);
            }
        });
    }

    @Override
    public NativeAdCallback getCallback() {
        return callback;
    }

    @Override
    public void renderAdView(NativeAdView adView) {
        loadedAd.renderAdView(adView);
    }

    @Override
    public NativeAdView renderAdView() {
        return loadedAd.renderAdView();
    }

    @Override
    public NativeAdView.Builder getAdViewBuilder() {
        return loadedAd.getAdViewBuilder();
    }

    @Override
    public NativeAdView.Attributes getAdViewAttributes() {
        return loadedAd.getAdViewAttributes();
    }

    /**
     * Also takes the ad out of the pool.
     */
    @Override
    public void destroy() {
        // Removed from the cache first, so a concurrent get() can't hand out an ad that is being
        // destroyed.
        adCache.remove(this);
        loadedAd.destroy();
        callback = null;
    }
}
