/*
 * Plays a VAST video and its companion ad full screen in landscape, using a VastModel passed in
 * the launching intent, and reports player events as local broadcasts. createIntent stores the
 * model and a close-button flag under the keys that onCreate reads back. onCreate builds a
 * VastView and wires its listener so that each click, error, completion and close becomes a
 * broadcast message. The videoCompleted flag is set by that listener and read by onBackPressed, so
 * the back key can leave only after the video has completed.
 */
package com.belbelix.sdk.vast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vast.widget.VastView;

/**
 * Activity responsible for the VAST video plus companion ad
 */
public class VASTActivity extends Activity
{

	private VastView view;
	private VastModel model;

	/**
	 * Set once by onCompleted; it controls both the single completion event and whether back may
	 * close the activity.
	 */
	private boolean videoCompleted = false;

	/**
	 * Use this method to get a proper intent to start this activity
	 * 
	 * @param context
	 *            the context used to build the intent
	 * @param vastModel
	 *            A VastModel which holds the data needed for this activity to play the video plus companion ad
	 * @param closeButtonEnabled
	 *            whether the close button is enabled
	 * @return the intent that starts this activity
	 */
	public static Intent createIntent(Context context, VastModel vastModel, boolean closeButtonEnabled)
	{
		// The extra keys must match the ones onCreate reads; the model is read back there with
		// getParcelableExtra.
		return new Intent(context, VASTActivity.class).putExtra("vastModel", vastModel).putExtra("closable", closeButtonEnabled);
	}

	private void sendEvent(String event)
	{
		VASTLog.d(String.format("Video activity sent message [%s]", event));
		// Every event goes out under the action vast_player_events, with the event name in the
		// message extra, and only to receivers inside this app.
		Intent intent = new Intent("vast_player_events").putExtra("message", event);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onBackPressed()
	{
		VASTLog.d("VASTActivity", "entered onBackPressed");
		// Before completion the back key does nothing, so it cannot skip the ad; after completion
		// the view is torn down before the activity finishes.
		if (this.videoCompleted)
		{
			if (view != null)
			{
				view.destroy();
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final int currentOrientation = this.getResources().getConfiguration().orientation;
		VASTLog.d("VASTActivity", "currentOrientation:" + currentOrientation);

		// When the screen is not yet landscape, this call only requests landscape and returns with
		// view still null. Full setup happens only in an onCreate that already sees landscape,
		// which is why onPause and onResume check view for null.
		if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			VASTLog.d("VASTActivity", "Orientation is not landscape.....forcing landscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			return;
		}

		// requestWindowFeature must run before the setContentView call below, or the platform
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		model = intent.getParcelableExtra("vastModel");

		if (model == null)
		{
			VASTLog.e("VASTActivity", "vastModel is null. Stopping activity.");
			finish();
			return;
		}

		// At least one of the video or the companion must be present; with neither there is
		// nothing to show.
		if (model.mediaModel == null && model.companionAdModel == null)
		{
			VASTLog.e("VASTActivity", "Media url and companion object are empty. Stopping activity.");
			finish();
			return;
		}

		view = new VastView(this);
		view.setVast(model);
		// When the intent has no closable extra, the close button is shown.
		view.setCloseButtonEnabled(intent.getBooleanExtra("closable", true));

		view.setListener(new VastView.Listener()
		{

			@Override
			public void onClick()
			{
				sendEvent("video_clicked");
			}

			@Override
			public void onError()
			{
				VASTLog.e("VASTActivity", "Error while playing video");
				sendEvent("video_failed");
			}

			@Override
			public void onCompleted()
			{
				// Guards against the view reporting completion more than once, so video_completed
				// is broadcast only a single time.
				if (!videoCompleted)
				{
					videoCompleted = true;
					sendEvent("video_completed");
				}
			}

			@Override
			public void onClosed()
			{
				// Both close events are sent, dismissed first, before the activity finishes.
				sendEvent("video_dismissed");
				sendEvent("video_closed");
				finish();
			}
		});

		setContentView(view);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (view != null)
		{
			view.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (view != null)
		{
			view.onResume();
		}
	}

}
