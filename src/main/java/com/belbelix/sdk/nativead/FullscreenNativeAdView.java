/*
 * Inflates the fullscreen layout through BUILDER and binds its asset views by resource id to the
 * NativeAdView slots. It also adds a close button whose click listener can be supplied before or
 * after the button is found. BUILDER creates the view detached from any parent and registers the
 * icon, media container, text, title, call to action, star rating, AdChoices and attribution
 * views, then the cover image, and looks up the close button last.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * The Fullscreen ad is a vertical layout with an image that is prominently displayed and call to action button at the
 * bottom of the ad.
 *
 * <p>Use {@link FullscreenNativeAdView#BUILDER} as the {@link NativeAdView.Builder} to use this template:
 * <pre>        {@code
 *              nativeAd = NativeAdPool.load(context, "<adUnitId>", FullscreenNativeAdView.BUILDER);
 *        }
 * </pre>
 */
@Keep
public class FullscreenNativeAdView extends NativeAdView {

	/**
	 * Holds no state, and each createAdView call inflates a new view, so one shared builder can
	 * serve any number of ads.
	 */
	public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
		@Override
		public NativeAdView createAdView(@NonNull Context context, ViewGroup parent) {
			return createView(context, parent);
		}

		public FullscreenNativeAdView createView(@NonNull Context context, ViewGroup parent) {
			// With attachToRoot false the parent only supplies layout params and the caller adds
			// the view itself; the cast holds only if the layout's root is this class.
			FullscreenNativeAdView fullscreenNativeAdView = (FullscreenNativeAdView)LayoutInflater.from(context).inflate(R.layout.avo_nativead_fullscreen, parent, false);

			fullscreenNativeAdView.setIconView(R.id.native_ad_icon);
			fullscreenNativeAdView.setMediaContainerView(R.id.native_ad_media_container);
			fullscreenNativeAdView.setTextView(R.id.native_ad_text);
			fullscreenNativeAdView.setTitleView(R.id.native_ad_title);
			fullscreenNativeAdView.setCallToActionView(R.id.native_ad_call_to_action);
			fullscreenNativeAdView.setStarRatingView(R.id.native_ad_star_rating);
			fullscreenNativeAdView.setAdChoiceContainerView(R.id.native_ad_choices_container);
			fullscreenNativeAdView.setAdChoiceIconView(R.id.native_ad_choices_icon);
			fullscreenNativeAdView.setAdAttributionView(R.id.native_ad_attribution);

			final ImageView imageV = (ImageView)fullscreenNativeAdView.findViewById(R.id.native_ad_image);
			// Lets the image view follow its drawable's aspect ratio within the space it is given.
			imageV.setAdjustViewBounds(true);
			fullscreenNativeAdView.setCoverImageView(imageV);
			// The close button is looked up once, at creation; a listener given later through
			// setCloseBtnListener is attached directly to it.
			fullscreenNativeAdView.setCloseBtn(R.id.native_ad_self_close);
			return fullscreenNativeAdView;
		}
	};

	public FullscreenNativeAdView(Context context) {
		super(context);
	}

	public FullscreenNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullscreenNativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// region Close button logic

	View closeBtn;
	/**
	 * Kept so that whichever of setCloseBtn and setCloseBtnListener runs second still wires the
	 * listener to the button.
	 */
	View.OnClickListener onCloseBtnListener;

	public void setCloseBtn(@IdRes int closeBtnId) {
		closeBtn = findViewById(closeBtnId);
		// If the layout has no view with this id, closeBtn stays null and any stored listener is
		// never attached.
		if(closeBtn != null) {
			closeBtn.setOnClickListener(onCloseBtnListener);
		}
	}

	void setCloseBtnListener(View.OnClickListener onClickListener) {
		this.onCloseBtnListener = onClickListener;
		if(closeBtn != null) {
			closeBtn.setOnClickListener(onCloseBtnListener);
		}
	}

	// endregion
}
