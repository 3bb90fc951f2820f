/*
 * Inflates a square grid-cell template and keeps it square while measuring. BUILDER binds the
 * media, title, call to action, AdChoices and attribution views plus a cover image, and registers
 * no icon, text or star rating. When a parent is given, BUILDER sizes the cell to half the
 * parent's shorter side, but never below MIN_CELL_SIZE_IN_DP. onMeasure then forces both
 * dimensions to the larger spec size and measures every child, and the VAST view inside the media
 * container, with that exact square spec.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.vast.widget.NativeVastView;

/**
 * Native Ad template that is aligned to other materials in a gallery, grid, feed, or other layout, it
 * requires the columns of that space to be set to a width determined by the ideal size.
 *
 * <p>Use {@link GridNativeAdView#BUILDER} as the {@link NativeAdView.Builder} to use this template:
 * <pre>        {@code
 *              nativeAd = NativeAdPool.load(context, "<adUnitId>", GridNativeAdView.BUILDER);
 *        }
 * </pre>
 */
@Keep
public class GridNativeAdView extends NativeAdView {

	public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
		@Override
		public NativeAdView createAdView(@NonNull Context context, ViewGroup parent) {
			return createView(context, parent);
		}

		public GridNativeAdView createView(@NonNull Context context, ViewGroup parent) {
			GridNativeAdView gridNativeAdView = (GridNativeAdView)LayoutInflater.from(context).inflate(R.layout.avo_nativead_grid, parent, false);

			gridNativeAdView.setMediaContainerView(R.id.native_ad_media_container);
			gridNativeAdView.setTitleView(R.id.native_ad_title);
			gridNativeAdView.setCallToActionView(R.id.native_ad_call_to_action);
			gridNativeAdView.setAdChoiceContainerView(R.id.native_ad_choices_container);
			gridNativeAdView.setAdChoiceIconView(R.id.native_ad_choices_icon);
			gridNativeAdView.setAdAttributionView(R.id.native_ad_attribution);

			final ImageView imageV = (ImageView)gridNativeAdView.findViewById(R.id.native_ad_image);
			// Bounds stay fixed, so the image view keeps the square size the measure pass gives it
			// instead of following the drawable's aspect ratio.
			imageV.setAdjustViewBounds(false);
			gridNativeAdView.setCoverImageView(imageV);

			// Without a parent the inflated layout params are kept as they are, and only onMeasure
			// squares the view.
			if (parent != null) {
				final float density = parent.getResources().getDisplayMetrics().density;
				// Example: a parent measured at 1080 by 1920 px gives 540. A parent not yet
				// measured gives 0, which the check below lifts to the minimum.
				int parentSize = Math.min(parent.getMeasuredWidth(), parent.getMeasuredHeight()) / 2;
				int minSize = (int)(MIN_CELL_SIZE_IN_DP * density);

				// Example at density 3: minSize is 480 px, so a 600 by 800 parent, giving 300, is
				// raised to 480.
				if (parentSize < minSize) {
					Logger.warn("Your grid cell is too small for this template. Size will be set to minimal appropriate.");
					parentSize = minSize;
				}

				// Not null here, because inflating with a parent makes the inflater generate
				// layout params from that parent.
				final ViewGroup.LayoutParams layoutParams = gridNativeAdView.getLayoutParams();
				layoutParams.width = parentSize;
				layoutParams.height = parentSize;
				gridNativeAdView.setLayoutParams(layoutParams);
			}

			return gridNativeAdView;
		}
	};
	/**
	 * A compile-time constant, so BUILDER can use it even though it is declared after BUILDER.
	 */
	public static final int MIN_CELL_SIZE_IN_DP = 160;

	public GridNativeAdView(Context context) {
		super(context);
	}

	public GridNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridNativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int widthToMeasure = View.MeasureSpec.getSize(widthMeasureSpec);
		final int heightToMeasure = View.MeasureSpec.getSize(heightMeasureSpec);
		// The larger spec size wins, so a cell given width 540 and an unspecified height of 0
		// still measures 540 by 540.
		final int finalSize = widthToMeasure > heightToMeasure ? widthToMeasure : heightToMeasure;

		// Only when both spec sizes are zero does the view fall back to normal measurement.
		if (finalSize > 0) {
			getLayoutParams().height = finalSize;
			getLayoutParams().width = finalSize;
			setMeasuredDimension(finalSize, finalSize);

			// Children are measured with this exact square spec before the superclass pass, which
			// then receives the same spec in both directions.
			final int measureSpec = View.MeasureSpec.makeMeasureSpec(finalSize, View.MeasureSpec.EXACTLY);
			// Manually measure all children for Vast media view.
			measureChildrenWithSpec(measureSpec);

			super.onMeasure(measureSpec, measureSpec);
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void measureChildrenWithSpec(int measureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each direct child is measured to the full square, whatever its own layout params
			// say.
			getChildAt(i).measure(measureSpec, measureSpec);
		}
		// Manually measure VastView for proper size.
		final ViewGroup mediaContainerView = getMediaContainerView();
		if(mediaContainerView != null) {
			// The VAST view may sit deeper than a direct child, so it is found inside the media
			// container and measured explicitly. A missing container or view is skipped.
			final NativeVastView nativeVastView = (NativeVastView)mediaContainerView.findViewById(R.id.avo_vast_native_view);
			if(nativeVastView != null) {
				nativeVastView.measure(measureSpec, measureSpec);
			}
		}
	}
}
