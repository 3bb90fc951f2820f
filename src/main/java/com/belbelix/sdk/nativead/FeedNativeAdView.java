package com.belbelix.sdk.nativead;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Native Ad template with an image that is prominently displayed and call to action button at the
 * end of the ad.
 *
 * <p>Use {@link FeedNativeAdView#BUILDER} as the {@link NativeAdView.Builder} to use this template:
 * <pre>        {@code
 *              nativeAd = NativeAdPool.load(context, "<adUnitId>", FeedNativeAdView.BUILDER);
 *        }
 * </pre>
 */
@Keep
public class FeedNativeAdView extends NativeAdView {


	public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
		@Override
		public NativeAdView createAdView(@NonNull Context context, ViewGroup parent) {
			return createView(context, parent);
		}

		public FeedNativeAdView createView(@NonNull Context context, ViewGroup parent) {
			FeedNativeAdView feedNativeAdView = (FeedNativeAdView)LayoutInflater.from(context).inflate(R.layout.avo_nativead_feed, parent, false);

			feedNativeAdView.setIconView(R.id.native_ad_icon);
			feedNativeAdView.setMediaContainerView(R.id.native_ad_media_container);
			feedNativeAdView.setTextView(R.id.native_ad_text);
			feedNativeAdView.setTitleView(R.id.native_ad_title);
			feedNativeAdView.setCallToActionView(R.id.native_ad_call_to_action);
			feedNativeAdView.setStarRatingView(R.id.native_ad_star_rating);
			feedNativeAdView.setAdChoiceContainerView(R.id.native_ad_choices_container);
			feedNativeAdView.setAdChoiceIconView(R.id.native_ad_choices_icon);
			feedNativeAdView.setAdAttributionView(R.id.native_ad_attribution);

			final ImageView imageV = (ImageView)feedNativeAdView.findViewById(R.id.native_ad_image);
			imageV.setAdjustViewBounds(true);
			feedNativeAdView.setCoverImageView(imageV);
			return feedNativeAdView;

		}
	};

	public FeedNativeAdView(Context context) {
		super(context);
	}

	public FeedNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedNativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int width = View.MeasureSpec.getSize(widthMeasureSpec);

		final ImageView coverImageView = getCoverImageView();

		if (coverImageView != null && width > 0) {
			// The aspect ratio of the image is defined as 16:9. We need to manually resize the image
			// full width of the ad.
			final int height = (int)(width * 0.5625f);
			final Resources res = coverImageView.getResources();
			final int maxHeight = res.getDimensionPixelSize(R.dimen.avo_nativead_feed_media_max_height);
			int finalHeight = height > maxHeight ? maxHeight : height;

			coverImageView.getLayoutParams().width = width;
			coverImageView.getLayoutParams().height = finalHeight;

			coverImageView.measure(
					View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY));
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
