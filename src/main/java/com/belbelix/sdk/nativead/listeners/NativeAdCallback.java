package com.belbelix.sdk.nativead.listeners;

import androidx.annotation.Keep;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.NativeAd;

/**
 * Callback to notify the user when something happens with the {@link NativeAd}.
 */
@Keep
public interface NativeAdCallback {

    /**
     * Called when the {@link NativeAd} has successfully loaded.
     * The {@link NativeAd} has not been rendered yet.
     */
    void onAdLoaded(NativeAd nativeAd);

    /**
     * Called when the {@link NativeAd} has failed to load.
     *
     * @param status - Error code that represents the reason why the load failed.
     */
    void onAdFailed(NativeAd nativeAd, ResponseStatus status);

    /**
     * Called when the user clicks on {@link NativeAd}.
     */
    void onAdClicked(NativeAd nativeAd);

    /**
     * Called when 'end card' UI opened after click event (was started playback).
     */
    void onAdOpened(NativeAd nativeAd);

    /**
     * Called when the video 'end card' UI is closed
     */
    void onAdClosed(NativeAd nativeAd);

    /**
     * Called when the video playback has finished.
     */
    void onAdCompleted(NativeAd nativeAd);
}
