package com.belbelix.sdk.nativead.mediation;

import com.belbelix.sdk.mediation.MediationListener;

/**
 * The listener of native mediation adapters.
 */
public interface NativeMediationListener extends MediationListener {

    /**
     * LoadedNativeAd passes this on to its callback as onAdCompleted.
     */
    void onVideoComplete();
}
