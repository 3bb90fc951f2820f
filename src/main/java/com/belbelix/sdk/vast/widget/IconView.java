/*
 * Shows a VAST icon as HTML once video playback reaches the icon's offset. loadIcon stores the
 * offset and listener, wires the click-through, sizes the view by density and loads the resource.
 * startPolling then checks the position of a weakly held media player, keeping the view hidden and
 * rechecking every second until the offset is reached, then shows it and notifies the listener.
 * For a positive offset, setMediaPlayer must be called before polling, and stopPolling removes any
 * pending check.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vast.R;
import com.belbelix.sdk.vast.domain.IconModel;
import com.belbelix.sdk.vast.domain.VastModel;

import java.lang.ref.WeakReference;

/**
 * Web view that shows the icon of a VAST model once playback
 * reaches the icon's offset.
 */
public class IconView extends VastWebView
{
	/**
	 * Shared by all instances; repeat poll checks are posted to the main looper, so they touch the
	 * view on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Runnable pollRunnable;
	private IconEventListener listener;
	/**
	 * Icon offset compared against the player's position; it stays null until loadIcon sees an
	 * icon, and a null offset makes each poll check return at once.
	 */
	private Integer startPosition;
	private WeakReference<VastMediaPlayer> mediaPlayerRef;

	public IconView(final Context context)
	{
		super(context);
		setId(R.id.avo_vast_icon);
		setVisibility(GONE);
	}

	/**
	 * Returns null when no player was set or the weak reference has been cleared, so callers can
	 * tell a missing player from position 0.
	 */
	private Integer getCurrentPosition()
	{
		VastMediaPlayer mediaPlayer = null;
		if (mediaPlayerRef != null) {
			mediaPlayer = mediaPlayerRef.get();
		}

		if (mediaPlayer == null) {
			return null;
		}
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * Cancels any earlier poll first so only one check chain is pending. The first check runs
	 * synchronously on the calling thread. E.g. offset 5000 with position 3200 hides and reposts
	 * after 1000 ms; position 5000 shows the icon. An offset of 0 or less shows it at once.
	 */
	void startPolling()
	{
		stopPolling();
		pollRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (startPosition == null) {
					return;
				}
				// check if should show icon yet
				if (startPosition > 0) {
					// A null position ends the chain without reposting.
					final Integer position = getCurrentPosition();
					if (position == null) {
						return;
					}
					if (position < startPosition) {
						hide();
						mainHandler.postDelayed(pollRunnable, 1000);
						return;
					}
				}
				setVisibility(VISIBLE);
				// The listener may be null if loadIcon got none, so it is only called when
				// present.
				if (listener != null) {
					listener.onIconShown(IconView.this);
				}
			}
		};
		pollRunnable.run();
	}

	void loadIcon(@NonNull final VastModel vastModel,
	              @Nullable final IconEventListener eventListener)
	{
		final IconModel model = vastModel.iconModel;
		this.listener = eventListener;
		if (model != null) {
			// The listener above is stored even when the model has no icon.
			startPosition = vastModel.iconModel.offset;
			if (!TextUtils.isEmpty(model.clickThroughUrl) &&
			    eventListener != null) {

				setOnClickListener(new IconClickListener(model.clickThroughUrl,
				                                         eventListener));
			}

			// scale width and height
			final float densityScale = getResources().getDisplayMetrics().density;
			getLayoutParams().height = Math.round(model.height * densityScale);
			getLayoutParams().width = Math.round(model.width * densityScale);

			loadHtml(model.resourceUrl);
		}
	}

	/**
	 * Does nothing when no check is pending.
	 */
	void stopPolling()
	{
		if (pollRunnable != null) {
			mainHandler.removeCallbacks(pollRunnable);
			pollRunnable = null;
		}
	}

	void hide()
	{
		setVisibility(GONE);
	}

	public void setMediaPlayer(VastMediaPlayer mp)
	{
		// Held weakly so this view does not keep the player alive; once it is collected, polling
		// sees a null position.
		mediaPlayerRef = new WeakReference<>(mp);
	}

	private static final class IconClickListener implements OnClickListener
	{
		private final IconEventListener listener;
		private final String url;

		private IconClickListener(final String url,
		                          final IconEventListener listener)
		{
			this.url = url;
			this.listener = listener;
		}

		@Override
		public void onClick(final View view)
		{
			listener.onIconClick(url);
		}
	}

	interface IconEventListener
	{
		/**
		 * Called when an icon clicked.
		 * @param clickThroughUrl click through URL.
		 */
		void onIconClick(@NonNull String clickThroughUrl);

		/**
		 * Called when an icon shown on the screen.
		 * @param iconView the view
		 */
		void onIconShown(@NonNull IconView iconView);
	}
}
