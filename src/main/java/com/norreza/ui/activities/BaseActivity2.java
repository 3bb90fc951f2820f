package com.norreza.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.amazonaws.services.sqs.model.UnsupportedOperationException;
import com.norreza.R;
import com.norreza.data.entities.MediaInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.interfaces.MediaPlaybackListener;
import com.norreza.utils.EventBus2;

/**
 * Subclasses load and play one MediaInfo for the CampaignListener passed in. The host activity is
 * taken from that listener.
 */
public abstract class BaseActivity2 {

	protected MediaInfo mediaInfo;
	private Activity hostActivity;
	private Drawable drawable;
	protected CampaignListener listener;
	/** The state handed to restoreState, given to bindViews when the media loads. */
	private Bundle savedState;

	public BaseActivity2(CampaignListener listener) {
		this.setHostActivity(listener.getActivity());
		this.listener = listener;
	}

	public void setMediaInfo(MediaInfo mediaInfo) {
		loadMedia(mediaInfo);
	}

	public void prepare(MediaInfo mediaInfo) {
		setMediaInfo(mediaInfo);
	}

	public void onInit() {
	}

	/**
	 * Subclasses call this first: it keeps the media and binds their views, so the views exist
	 * before they load into them.
	 */
	public void loadMedia(MediaInfo mediaInfo) {
		this.mediaInfo = mediaInfo;
		bindViews(savedState);
	}

	public void bindViews(Bundle savedInstanceState) {
	}

	public void restoreState(Bundle savedInstanceState) {
		this.savedState = savedInstanceState;
	}

	/**
	 * Lets the media write its own state (such as the video position) into the host's bundle.
	 */
	public void saveState(Bundle outState) {
		hideMediaControl(outState);
	}

	public void hideMediaControl(Bundle outState) {
	}

	public void start() {
		onStartMedia();
	}

	protected void onStartMedia() {
	}

	protected void onStopMedia() {
	}

	public void finishLoading() {
	}

	public void resume() {
		resumeVideo();
	}

	public void pause() {
		pauseVideo();
		onStopMedia();
	}

	public void pauseVideo() {
	}

	public void resumeVideo() {
	}

	/** Stops the media when its page is left or its loading finished off screen. */
	public void handlePlayback() {
		pauseVideo();
	}

	public void enterFullscreen() {
		onZoomIn();
	}

	public void exitFullscreen() {
		onZoomOut();
	}

	protected void onZoomIn() {
	}

	protected void onZoomOut() {
	}

	public boolean allowsZoom() {
		return false;
	}

	public boolean allowsRotation() {
		return false;
	}

	public boolean hasVideoControls() {
		return false;
	}

	/** Videos wait behind their thumbnail for a tap on play; other media load at once. */
	public boolean usesThumbnail() {
		return hasVideoControls();
	}

	/** Media without their own sound play the ad's background track. */
	public boolean hasBackgroundMusic() {
		return !hasVideoControls();
	}

	/** Media without an end of their own are shown for a fixed time. */
	public boolean isTimed() {
		return !hasVideoControls();
	}

	public void reset() {
	}

	public void resetPlayer() {
		reset();
	}

	/** Asked by the host after a connection error: loads the media again. */
	public void retry() {
		reset();
	}

	/** Plays the media again from its start once it has ended. */
	public void onPlaybackEnded() {
		onRestart();
	}

	public void onRestart() {
		restartAnimation();
	}

	public void restartAnimation() {
	}

	public void onPlayPressed() {
		showGenericError();
	}

	public void handleError() {
		onPlayPressed();
	}

	public void handleLoadError() {
		handleError();
	}

	protected void handleLoadFailure() {
		listener.onMediaError();
	}

	public Activity getActivity() {
		return getHostActivity();
	}

	public void onCreate(Bundle savedInstanceState) {
		restoreState(savedInstanceState);
	}

	public void onResume() {
		resume();
	}

	public void onPause() {
		pause();
	}

	public Context getContext() {
		return getHostActivity();
	}

	public boolean supportsFullscreen() {
		return false;
	}

	public boolean isLooping() {
		return false;
	}

	public boolean isSeekable() {
		return false;
	}

	public void showGenericError() {
		EventBus2.showToast(hostActivity,
				hostActivity.getString(R.string.error_generic_retry));
		// The toast is shown first, then the host restores its layout so the user can go on.
		listener.restoreLayout();
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public Drawable getThumbnail() {
		return drawable;
	}

	public Drawable getThumbnailDrawable() {
		return drawable;
	}

	protected void showDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void ensureReplaySupported() {
		if (!listener.getUiOptions().hasReplay()) {
			throw new UnsupportedOperationException("Replay not supported");
		}
	}

	public void ensureReattemptSupported() {
		if (!listener.getUiOptions().isReady()) {
			// This is the SQS model UnsupportedOperationException imported above, not java.lang's,
			// so catch clauses must name that class.
			throw new UnsupportedOperationException("Reattempt not supported");
		}
	}

	public MediaPlaybackListener asListener() {
		// Returning null here means the notifyCallback methods do nothing unless a subclass
		// overrides this.
		return null;
	}

	public void notifyCallbackStart() {
		MediaPlaybackListener callback = asListener();
		if (callback != null) {
			callback.onResume();
		}
	}

	public void notifyCallbackStop() {
		MediaPlaybackListener callback = asListener();
		if (callback != null) {
			callback.onPause();
		}
	}

	public void notifyCallbackWithBundle(Bundle bundle) {
		MediaPlaybackListener callback = asListener();
		if (callback != null) {
			callback.onCreate(bundle);
		}
	}

	public void setHostActivity(Activity hostActivity) {
		this.hostActivity = hostActivity;
	}

	public Activity getHostActivity() {
		return hostActivity;
	}
}
