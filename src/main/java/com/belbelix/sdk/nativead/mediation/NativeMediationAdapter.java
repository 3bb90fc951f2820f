package com.belbelix.sdk.nativead.mediation;

import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;

/**
 * Native mediation adapter which gives the ability to extend the native functionality.
 * New native adapters must implement the interface
 *
 * @see MediationAdapter
 * @see NativeMediationAdapterBuilder
 */
public interface NativeMediationAdapter extends MediationAdapter {

    /**
     * This method will be called when mediation adapter needs to be cleared.
     */
    void clear();

    /**
     * Returns the unique id of this adapter type.
     */
    int getUniqueId();

    /**
     * This method will be called to render an impression of the {@link NativeAd}
     * Mand be invoked by the ad adapter later use.
     *
     * @see ImpressionOptions
     */
    void renderAdView(NativeAdView adView, VisibilityChecker visibilityChecker,
                      ImpressionOptions options);


    /**
     * This method will be called when mediation adapter will have to break the presentation of the ad.
     * This method should trigger CloseListener.onClose().
     */
    @SuppressWarnings("JavadocReference")
    void onClose();
}
