package com.belbelix.sdk.nativead.listeners;

import androidx.annotation.Keep;

/**
 * Adds a stream-level failure, called when there is no ad to show.
 */
@Keep
public interface StreamNativeAdCallback extends NativeAdCallback {

    /**
     * Called when there is no ad to show
     */
    void onStreamAdLoadFailed();
}
