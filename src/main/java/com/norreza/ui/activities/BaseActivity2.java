package com.norreza.ui.activities;

import android.app.Activity;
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
	protected CampaignListener host;

	public BaseActivity2(CampaignListener host) {
		this.setHostActivity(host.getActivity());
		this.host = host;
	}

	public void setMediaInfo(MediaInfo mediaInfo) {
		// loadMedia is called at once with null args, so every loadMedia must accept a null
		// Bundle.
		this.mediaInfo = mediaInfo;
		loadMedia(null);
	}

	public void onInit() {
	}

	public abstract void loadMedia(Bundle args);

	protected abstract void onEnded();

	protected abstract void onError();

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
		// The toast is shown first, then the host is told so it can show its own error state.
		host.showError();
	}

	public Drawable getDrawable() {
		return drawable;
	}

	protected void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void ensureReplaySupported() {
		if (host.getLifecycleListener().isReplaySupported()) {
			throw new UnsupportedOperationException("Replay not supported");
		}
	}

	public void ensureReattemptSupported() {
		if (!host.getLifecycleListener().isReattemptSupported()) {
			// This is the SQS model UnsupportedOperationException imported above, not java.lang's,
			// so catch clauses must name that class.
			throw new UnsupportedOperationException("Reattempt not supported");
		}
	}

	public MediaPlaybackListener getCallback() {
		// Returning null here means the notifyCallback methods do nothing unless a subclass
		// overrides this.
		return null;
	}

	public void notifyCallbackStart() {
		MediaPlaybackListener callback = getCallback();
		if (callback != null) {
			callback.onPause();
		}
	}

	public void notifyCallbackStop() {
		MediaPlaybackListener callback = getCallback();
		if (callback != null) {
			callback.onResume();
		}
	}

	public void notifyCallbackWithBundle(Bundle bundle) {
		MediaPlaybackListener callback = getCallback();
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
