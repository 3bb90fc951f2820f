/*
 * Turns playback progress into VAST tracking pixel requests. Each track call selects the model's
 * untriggered events with the given code, marks them triggered, expands URL macros with the
 * playhead and media URL, and hands the URLs to TrackingSender. A single-thread executor polls the
 * weakly held player every 250 ms to fire quartile and progress events until the fourth quartile.
 * resume starts polling, cancelPolling stops it, and release ends all tracking.
 */
package com.belbelix.sdk.vast.widget;

import androidx.annotation.Nullable;

import com.belbelix.sdk.vast.domain.TrackingEvent;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.domain.VastUrlMacros;
import com.belbelix.sdk.vast.util.TrackingSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class VastTracker
{

	private String mediaUrl;
	private List<TrackingEvent> trackings;
	private WeakReference<VastMediaPlayer> playerRef;
	private boolean startSent;
	private boolean destroyed;
	/**
	 * ProgressCheckTask runs here, so pollProgress and the track calls it makes run on this
	 * executor's thread, not the UI thread.
	 */
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Set by cancelPolling so a poll already running does not reschedule itself; resume clears it.
	 */
	private AtomicBoolean pollCancelled = new AtomicBoolean(false);
	private Future pollFuture;
	
	VastTracker(final VastModel vastAdModel)
	{

		if (vastAdModel.mediaModel != null) {
			mediaUrl = vastAdModel.mediaModel.mediaUrl;
		}
		// The unmodifiable wrapper is a view of the model's list; the TrackingEvent objects are
		// shared, and this class sets their triggered flags.
		trackings = Collections.unmodifiableList(vastAdModel.trackings);
	}

	/**
	 * Integer percent, truncated toward zero; e.g. position 7500 of 30000 gives 25. A zero or
	 * negative input gives 0.
	 */
	private int calculatePercent(int duration, int position)
	{
		if (duration <= 0 || position <= 0) {
			return 0;
		}
		return position * 100 / duration;
	}

	/**
	 * @param eventCode {@link TrackingEvent} event code.
	 * @param duration  duration of video.
	 * @param position  current playback position.
	 * @return a list of pixel urls
	 */
	private List<String> buildTrackingUrls(final int eventCode,
	                                       @Nullable final Integer duration,
	                                       @Nullable final Integer position)
	{
		final List<String> resolved = new ArrayList<>();
		for(TrackingEvent anEvent : trackings)
		{
			// Duration and position are only matched against an event when both are known;
			// otherwise every event with the code qualifies. Each event is triggered once.
			if (anEvent.eventCode == eventCode &&
			    !anEvent.triggered &&
			    (duration == null ||
			     position == null ||
			     anEvent.matches(position, duration))) {

				// Set before sending, so later calls never pick this event again.
				anEvent.triggered = true;
				// A disabled event is marked triggered but its URL is never sent.
				if (anEvent.shouldFire()) {
					final VastUrlMacros urlMacros = VastUrlMacros
						.create(anEvent.trackingUrl)
						.setContentPlayhead(position)
						.setAssetUri(mediaUrl);

					resolved.add(urlMacros.resolve());
				}
			}
		}
		return resolved;
	}

	void trackImpression()
	{
		track(2);
	}

	public void track(final int eventCode)
	{
		if (!destroyed) {

			// Duration and position come from the player while it is still referenced; otherwise
			// both are null and every untriggered event with the code fires regardless of timing.
			TrackingSender.send(buildTrackingUrls(eventCode, getDuration(), getPosition()));
		}
	}

	void setPlayer(final VastMediaPlayer mediaPlayer)
	{
		this.playerRef = new WeakReference<>(mediaPlayer);
	}

	void trackStart()
	{
		track(8);
	}

	void trackFirstQuartile()
	{
		track(9);
	}

	public void trackMidpoint()
	{
		track(10);
	}

	void trackThirdQuartile()
	{
		track(11);
	}

	void trackComplete()
	{
		track(12);
	}

	void trackSkip()
	{
		track(18);
	}

	/**
	 * trackStart also sends code 8 without this guard, but events already triggered are skipped in
	 * either case.
	 */
	void trackPlaybackStarted()
	{
		// do not track twice
		if (!startSent) {
			startSent = true;
			track(8);
		}
	}

	void trackPause()
	{
		// not tracked once trackPlaybackStarted() has run
		if (!startSent) {
			track(13);
		}
	}

	void trackResume()
	{
		// not tracked once trackPlaybackStarted() has run
		if (!startSent) {
			track(14);
		}
	}

	void trackMute()
	{
		track(20);
	}

	void trackUnmute()
	{
		track(21);
	}

	void trackClose()
	{
		track(15);
	}

	/**
	 * Clears any pending poll, re-arms the flag and, unless trackPlaybackStarted already ran,
	 * schedules a poll 250 ms out that bypasses the cancel check.
	 */
	void resume()
	{
		cancelPolling();
		pollCancelled.set(false);
		if (startSent) {
			return;
		}
		schedulePoll(true);
	}

	/**
	 * After this, track sends nothing and schedulePoll returns at once, so resume has no effect;
	 * shutdownNow interrupts any running poll.
	 */
	void release()
	{
		destroyed = true;
		cancelPolling();
		if (playerRef != null) {
			playerRef.clear();
		}
		executor.shutdownNow();
	}

	void cancelPolling()
	{
		pollCancelled.set(true);
		if (pollFuture != null) {
			pollFuture.cancel(true);
		}
	}

	/**
	 * E.g. duration 20000 and position 11000 give 55 percent, quartile 2, so the midpoint code
	 * fires and polling continues. Events 7 and 17 are requested on every tick with nonzero
	 * progress. A quartile skipped between ticks is never sent, and quartile 4 (100 percent or
	 * more) ends the chain.
	 */
	private void pollProgress()
	{
		final VastMediaPlayer mediaPlayer = playerRef != null ? playerRef.get() : null;
		if (mediaPlayer == null) {
			return;
		}

		final int position = mediaPlayer.getCurrentPosition();
		final int duration = mediaPlayer.getDuration();

		if (position > 0 && duration > 0) {
			track(7);
			track(17);
		}

		final int percent = calculatePercent(duration, position);
		int quartile = percent / 25;

		trackQuartile(quartile);
		if (quartile < 4) {
			schedulePoll(false);
		}
	}

	private Integer getDuration()
	{
		final VastMediaPlayer player = this.playerRef == null ?
		                               null :
		                               this.playerRef.get();
		return player == null ?
		       null :
		       player.getDuration();
	}

	private Integer getPosition()
	{
		final VastMediaPlayer player = this.playerRef == null ?
		                               null :
		                               this.playerRef.get();
		return player == null ?
		       null :
		       player.getCurrentPosition();
	}

	private void schedulePoll(final boolean immediately)
	{
		// A follow-up poll is dropped once cancelPolling has run; any poll is dropped after
		// release.
		if (destroyed || (!immediately && pollCancelled.get())) {
			return;
		}

		pollFuture = executor.schedule(new ProgressCheckTask(this), 250, TimeUnit.MILLISECONDS);
	}

	// quartiles 0..3 map to event codes 8..11
	private void trackQuartile(final int quartile)
	{
		int event;
		switch (quartile) {
			case 0:
				event = 8;
				break;

			case 1:
				event = 9;
				break;

			case 2:
				event = 10;
				break;

			case 3:
				event = 11;
				break;

			default:
				return;
		}

		track(event);
	}

	private static class ProgressCheckTask implements Runnable
	{
		final VastTracker tracker;

		ProgressCheckTask(final VastTracker tracker)
		{
			this.tracker = tracker;
		}

		@Override
		public void run()
		{
			tracker.pollProgress();
		}
	}
}
