package com.belbelix.sdk.nativead;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.sdk.nativead.validators.NativeAdValidator;

/**
 * Manager class that is used to load native ads.
 *
 * After a successful {@link #load} a native ad is returned.
 *
 * @see NativeAd
 */
public class NativeAdPool {

	private static final AdCache adCache = new AdCache();

	private NativeAdPool() {
		// empty constructor to disable class instantiation
	}

	/**
	 * Load an ad for the provided adUnitId.
	 *
	 * @param context current context
	 * @param adUnitId for which the ad is loaded
	 * @return a {@link NativeAd}
	 */
	public static NativeAd load(@NonNull Context context, @NonNull String adUnitId) {
		return load(context, adUnitId, null, null, null);
	}

	/**
	 * Load an ad for the provided adUnitId. A callback parameter will be notified
	 * when the ad is ready to show.
	 *
	 * @param context current context
	 * @param adUnitId for which the ad is loaded
	 * @param callback to notify upon load/show
	 * @return a {@link NativeAd}
	 */
	public static NativeAd load(@NonNull Context context, @NonNull String adUnitId, NativeAdCallback callback) {
		return load(context, adUnitId, null, null, callback);
	}

	/**
	 * Load an ad for the provided adUnitId into an existing native ad layout.
	 *
	 * @param context current context
	 * @param adUnitId for which the ad is loaded
	 * @param viewBuilder used to inflate a new ad view
	 * @return a {@link NativeAd}
	 */
	public static NativeAd load(@NonNull Context context, @NonNull String adUnitId, NativeAdView.Builder viewBuilder) {
		return load(context, adUnitId, viewBuilder, null, null);
	}

	/**
	 * Load an ad for the provided adUnitId into an existing native ad layout. A callback parameter will
	 * be notified when the ad is ready to show.
	 *
	 * @param context current context
	 * @param adUnitId for which the ad is loaded
	 * @param viewBuilder used to inflate a new ad view
	 * @param callback to notify upon load/show
	 * @return a {@link NativeAd}
	 */
	public static NativeAd load(@NonNull Context context, @NonNull String adUnitId, NativeAdView.Builder viewBuilder, NativeAdCallback callback) {
		return load(context, adUnitId, viewBuilder, null, callback);
	}

	/**
	 * Load an ad for the provided adUnitId into an existing native ad layout, using provided ad view attributes.
	 *
	 * @param context current context
	 * @param adUnitId for which the ad is loaded
	 * @param viewBuilder used to inflate a new ad view
	 * @param viewAttributes container with colors and fonts
	 * @return a {@link NativeAd}
	 */
	public static NativeAd load(@NonNull Context context, @NonNull String adUnitId, NativeAdView.Builder viewBuilder, NativeAdView.Attributes viewAttributes) {
		return load(context, adUnitId, viewBuilder, viewAttributes, null);
	}

	/**
	 * Load an ad for the provided adUnitId into a <b>new</b> view using the specified view builder and attributes
	 * container as per {@link NativeAd#renderAdView()}. A callback parameter will be notified
	 * when the ad is ready to show.
	 *
	 * @param context current context
	 * @param adUnitId for which the ad is loaded
	 * @param viewAttributes container with colors and fonts
	 * @param callback to notify upon load/show
	 * @return a {@link NativeAd}
	 */
	public static NativeAd load(@NonNull Context context, @NonNull String adUnitId, NativeAdView.Attributes viewAttributes, NativeAdCallback callback) {
		return load(context, adUnitId, null, viewAttributes, callback);
	}

	/**
	 * Load an ad for the provided adUnitId into an existing native ad layout, using provided ad view attributes.
	 * A callback parameter will be notified when the ad is ready to show.
	 *
	 * @param context current context
	 * @param adUnitId for which the ad is loaded
	 * @param adViewBuilder used to inflate a new ad view
	 * @param viewAttributes container with colors and fonts
	 * @param callback to notify upon load/show
	 * @return a {@link NativeAd}
	 */
	public static NativeAd load(@NonNull Context context, @NonNull String adUnitId, NativeAdView.Builder adViewBuilder, NativeAdView.Attributes viewAttributes, NativeAdCallback callback) {
		return load(context, adUnitId, adViewBuilder, viewAttributes, callback, null);
	}

	/**
	 * Load an ad for the provided adUnitId into an existing native ad layout, using provided ad view attributes.
	 * A callback parameter will be notified when the ad is ready to show and optional ad size configuration used in
	 * ad request.
	 *
	 * @param context current context
	 * @param adUnitId for which the ad is loaded
	 * @param adViewBuilder used to inflate a new ad view
	 * @param viewAttributes container with colors and fonts
	 * @param callback to notify upon load/show
	 * @param adConfig ad size configuration used in ad request
	 * @return a {@link NativeAd}
	 */
	public static NativeAd load(@NonNull Context context,
			@NonNull String adUnitId,
			NativeAdView.Builder adViewBuilder,
			NativeAdView.Attributes viewAttributes,
			NativeAdCallback callback,
			NativeAdConfig adConfig) {

		final boolean isFeedLayout = (adViewBuilder == DynamicNativeAdView.BUILDER);

		PooledNativeAd ad = (PooledNativeAd)adCache.get(
				adUnitId,
				new NativeAdValidator(context, adViewBuilder, viewAttributes));

		if (ad == null) {
			LoadedNativeAd loadedAd = new LoadedNativeAd(
					context,
					adUnitId,
					adViewBuilder,
					viewAttributes,
					new StandaloneVisibilityChecker(),
					null,
					adConfig,
					isFeedLayout);
			ad = new PooledNativeAd(loadedAd, adCache);
			adCache.add(ad);
		}

		ad.setCallback(callback);
		ad.reloadAd();

		return ad;
	}
}
