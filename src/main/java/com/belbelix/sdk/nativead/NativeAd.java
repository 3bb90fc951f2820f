package com.belbelix.sdk.nativead;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;

/**
 * Represents a native ad object
 *
 * @see NativeAdPool#load(android.content.Context, String)
 */
public interface NativeAd extends Ad {

	/**
	 * Set the NativeAdCallback.
	 *
	 * @param callback listener to be notified upon loading and impression time.
	 */
	void setCallback(NativeAdCallback callback);

	/**
	 * Retrieve the callback that was set using {@link NativeAd#setCallback(NativeAdCallback) setCallback()}
	 *
	 * @return the callback set or null
	 */
	NativeAdCallback getCallback();

	/**
	 * Initializes the native ad View.
	 *
	 * @param adView the {@link NativeAdView}
	 */
	void renderAdView(NativeAdView adView);

	/**
	 * Creates and initializes the native ad View.
	 *
	 * @return the {@link NativeAdView} or null
	 */
	NativeAdView renderAdView();

	/**
	 * @return the {@link NativeAdView.Builder} used in ad view creation
	 */
	NativeAdView.Builder getAdViewBuilder();

	/**
	 * @return the {@link NativeAdView.Attributes} used in ad view creation
	 */
	NativeAdView.Attributes getAdViewAttributes();

	/**
	 * Clear any resources and listeners that belong to the ad.
	 */
	void destroy();
}
