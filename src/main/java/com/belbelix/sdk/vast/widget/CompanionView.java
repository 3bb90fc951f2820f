/*
 * Shows a VAST companion ad as HTML in a web view that starts hidden. loadCompanion reads the
 * companion model, wires an optional click-through callback, sizes the view from the model's
 * dimensions scaled by screen density and loads the resource. The view stays GONE until show() is
 * called, so a caller loads first and shows afterwards.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vast.R;
import com.belbelix.sdk.vast.domain.CompanionAdModel;
import com.belbelix.sdk.vast.domain.VastModel;

/**
 * Web view that shows the companion ad of a VAST model.
 */
public class CompanionView extends VastWebView
{
	public CompanionView(final Context context)
	{
		super(context);
		setId(R.id.avo_vast_companion);
		setVisibility(GONE);
	}

	void show()
	{
		setVisibility(VISIBLE);
	}

	/**
	 * Does nothing when the VAST model has no companion. getLayoutParams() is dereferenced, so the
	 * view must already have layout params from a parent. For example, a 300x250 companion at
	 * density 2.0 becomes 600x500 pixels.
	 */
	void loadCompanion(@NonNull final VastModel vastModel,
	                   @Nullable final CompanionClickCallback clickCallback)
	{
		final CompanionAdModel model = vastModel.companionAdModel;
		if (model != null) {

			// companion clickThrough allowed
			if (!TextUtils.isEmpty(model.clickThroughUrl) &&
			    clickCallback != null) {

				// The listener is only set when there is both a non-empty click-through url and a
				// callback; otherwise clicks do nothing here.
				setOnClickListener(new CompanionClickListener(model.clickThroughUrl,
				                                              clickCallback));
			}

			// scale to device DPI
			final float densityScale = getResources().getDisplayMetrics().density;

			// companion size is scaled based on DPI
			getLayoutParams().height = Math.round(model.height * densityScale);
			getLayoutParams().width = Math.round(model.width * densityScale);

			requestLayout();

			// The model's resourceUrl value is passed as HTML data, not fetched as a URL.
			loadHtml(model.resourceUrl);
		}
	}

	private static class CompanionClickListener implements OnClickListener
	{
		private final String url;
		private final CompanionClickCallback callback;

		private CompanionClickListener(final String url,
		                               final CompanionClickCallback callback)
		{
			this.url = url;
			this.callback = callback;
		}

		@Override
		public void onClick(final View v)
		{
			callback.onCompanionClick(url);
		}
	}

	interface CompanionClickCallback
	{
		/**
		 * Called when companion clicked.
		 * @param clickThroughUrl a url of clicked companion.
		 */
		void onCompanionClick(String clickThroughUrl);
	}
}
