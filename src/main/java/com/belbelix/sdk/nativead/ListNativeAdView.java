/*
 * Inflates the list template through BUILDER and binds its icon, text, title, call to action, star
 * rating, AdChoices and attribution views by resource id. Unlike the other templates here, it
 * registers no media container or cover image. It also adds no measuring or close-button logic, so
 * layout is left entirely to NativeAdView.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * The List Native ad template with an icon, title, text and a call to action button.
 *
 * <p>Use {@link ListNativeAdView#BUILDER} as the {@link NativeAdView.Builder} to use this template:
 * <pre>        {@code
 *              nativeAd = NativeAdPool.load(context, "<adUnitId>", ListNativeAdView.BUILDER);
 *        }
 * </pre>
 */
@Keep
public class ListNativeAdView extends NativeAdView {


	/**
	 * A shared instance with no state. Each call inflates a new view detached from its parent, and
	 * the cast succeeds only if the layout's root is a ListNativeAdView.
	 */
	public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
		@Override
		public NativeAdView createAdView(@NonNull Context context, ViewGroup parent) {
			return createView(context, parent);
		}

		public ListNativeAdView createView(@NonNull Context context, ViewGroup parent) {
			ListNativeAdView listNativeAdView = (ListNativeAdView)LayoutInflater.from(context).inflate(R.layout.avo_nativead_list, parent, false);

			listNativeAdView.setIconView(R.id.native_ad_icon);
			listNativeAdView.setTextView(R.id.native_ad_text);
			listNativeAdView.setTitleView(R.id.native_ad_title);
			listNativeAdView.setCallToActionView(R.id.native_ad_call_to_action);
			listNativeAdView.setStarRatingView(R.id.native_ad_star_rating);
			listNativeAdView.setAdChoiceContainerView(R.id.native_ad_choices_container);
			listNativeAdView.setAdChoiceIconView(R.id.native_ad_choices_icon);
			listNativeAdView.setAdAttributionView(R.id.native_ad_attribution);

			return listNativeAdView;
		}
	};

	public ListNativeAdView(Context context) {
		super(context);
	}

	public ListNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListNativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
