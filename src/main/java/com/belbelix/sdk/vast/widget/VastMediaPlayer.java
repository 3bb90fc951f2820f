/*
 * Wraps one MediaPlayer, records its lifecycle in a PlayerState value and forwards its events to
 * one PlayerCallback. Control methods lock on stateRef, call the player and record the new state.
 * Most event callbacks throw unless they arrive on the main thread. When preparation finishes, the
 * wrapper posts onVideoPrepared to a main-looper handler and starts playback itself, so the usual
 * order is setDataSource, a surface or display, prepare, then start, pause or stop, and finally
 * release.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link android.media.MediaPlayer} thread-safe wrapper which
 * works only on UI thread and offers state checking and callback
 * registration.
 */
class VastMediaPlayer implements
                      MediaPlayer.OnBufferingUpdateListener,
                      MediaPlayer.OnCompletionListener,
                      MediaPlayer.OnErrorListener,
                      MediaPlayer.OnInfoListener,
                      MediaPlayer.OnPreparedListener,
                      MediaPlayer.OnVideoSizeChangedListener
{
	/**
	 * The value records the last transition made by this class's own calls and callbacks; it is
	 * not read back from the player.
	 */
	enum PlayerState
	{
		IDLE,
		INITIALIZED,
		PREPARING,
		PREPARED,
		STARTED,
		PAUSED,
		STOPPED,
		PLAYBACK_COMPLETED,
		END,
		ERROR
	}

	public interface PlayerCallback
	{
		void onBufferingUpdate(int percent);

		void onPlaybackCompleted();

		void onError(int what, int extra);

		void onInfo(int what);

		void onVideoPrepared();

		void onVideoSizeChanged(int width, int height);
	}

	private final MediaPlayer player;
	private final Handler handler;
	/**
	 * Also serves as the lock for state changes, so a state check and the player call that follows
	 * it run as one step against other locked methods.
	 */
	private final AtomicReference<PlayerState> stateRef = new AtomicReference<>();

	private PlayerCallback callback;
	private Surface surface;

	VastMediaPlayer()
	{
		// The handler is bound to the main looper, so onVideoPrepared reaches the callback on the
		// UI thread.
		this(new MediaPlayer(), new Handler(Looper.getMainLooper()));
	}

	private VastMediaPlayer(final MediaPlayer mediaPlayer, final Handler handler)
	{
		this.player = mediaPlayer;
		this.handler = handler;

		// IDLE matches a freshly created MediaPlayer, so the first setDataSource skips reset().
		stateRef.set(PlayerState.IDLE);

		player.setOnVideoSizeChangedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		// MediaPlayer applies this only while a SurfaceHolder display is set.
		player.setScreenOnWhilePlaying(true);
	}

	public void prepare()
	{
		synchronized (stateRef) {
			// The state is not changed here; it becomes PREPARED when onPrepared fires.
			player.prepareAsync();
		}
	}

	void setVolume(final float leftVolume,
	               final float rightVolume)
	{
		player.setVolume(leftVolume, rightVolume);
	}

	public void seekTo(final int msec)
	{
		synchronized (stateRef) {
			player.seekTo(msec);
		}
	}

	void setDataSource(final Context context,
	                   @NonNull final Uri uri) throws IOException
	{
		synchronized (stateRef) {
			// reset if not in idle state
			if (stateRef.get() != PlayerState.IDLE) {
				player.reset();
			}
			player.setDataSource(context, uri);
			stateRef.set(PlayerState.INITIALIZED);
		}
	}

	/**
	 * The created Surface is kept in a field; passing null detaches video output from the player.
	 */
	@RequiresApi (api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	void setSurfaceTexture(@Nullable final SurfaceTexture surfaceTexture)
	{
		if (surfaceTexture != null) {
			surface = new Surface(surfaceTexture);
			player.setSurface(surface);
		} else {
			player.setSurface(null);
		}
	}

	void setSeekListener(@NonNull final MediaPlayer.OnSeekCompleteListener seekCompleteListener)
	{
		player.setOnSeekCompleteListener(seekCompleteListener);
	}

	void setDisplay(@NonNull final SurfaceHolder surfaceHolder)
	{
		player.setDisplay(surfaceHolder);
	}

	public void setPlayerCallback(@NonNull final PlayerCallback playerCallback)
	{
		callback = playerCallback;
	}

	public void start()
	{
		synchronized (stateRef) {
			player.start();
			stateRef.set(PlayerState.STARTED);
		}
	}

	void stop()
	{
		synchronized (stateRef) {
			player.stop();
			stateRef.set(PlayerState.STOPPED);
		}
	}

	public void pause()
	{
		synchronized (stateRef) {
			player.pause();
			stateRef.set(PlayerState.PAUSED);
		}
	}

	public void release()
	{
		synchronized (stateRef) {
			player.release();
			stateRef.set(PlayerState.END);
		}
	}

	void reset()
	{
		synchronized (stateRef) {
			player.reset();
			stateRef.set(PlayerState.IDLE);
		}
	}

	/**
	 * isPlaying throws in invalid states, and that case is reported as not playing.
	 */
	public boolean isPlaying()
	{
		try {
			return player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Any exception, for example after release, reads as position 0.
	 */
	public int getCurrentPosition()
	{
		try {
			return player.getCurrentPosition();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Duration is only read in states where this wrapper expects one to exist. IDLE, INITIALIZED,
	 * PREPARING and END return 0, as does any exception.
	 */
	public int getDuration()
	{
		synchronized (stateRef) {
			switch (stateRef.get()) {
				case ERROR:
				case PREPARED:
				case STARTED:
				case PAUSED:
				case STOPPED:
				case PLAYBACK_COMPLETED:
					try {
						return player.getDuration();
					} catch (Exception e) {
						break;
					}
			}
			return 0;
		}
	}

	/**
	 * Also clears the seek listener set through setSeekListener, so no player event reaches this
	 * wrapper or that listener afterwards.
	 */
	void clearListeners()
	{
		synchronized (stateRef) {
			player.setOnVideoSizeChangedListener(null);
			player.setOnCompletionListener(null);
			player.setOnErrorListener(null);
			player.setOnBufferingUpdateListener(null);
			player.setOnInfoListener(null);
			player.setOnPreparedListener(null);
			player.setOnSeekCompleteListener(null);
		}
	}

	@NonNull
	PlayerState getState()
	{
		synchronized (stateRef) {
			return stateRef.get();
		}
	}

	@Override
	public void onBufferingUpdate(final MediaPlayer mp, final int percent)
	{
		ensureMainThread();
		if (callback != null) {
			callback.onBufferingUpdate(percent);
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mp)
	{
		ensureMainThread();
		synchronized (stateRef) {
			stateRef.set(PlayerState.PLAYBACK_COMPLETED);
		}
		if (callback != null) {
			callback.onPlaybackCompleted();
		}
	}

	/**
	 * Only unknown and server-died errors reach the callback; other codes only set ERROR.
	 * Returning true keeps MediaPlayer from calling onCompletion after the error.
	 */
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		ensureMainThread();
		synchronized (stateRef) {
			stateRef.set(PlayerState.ERROR);
		}
		if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN ||
		     what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) &&
		    callback != null) {
			callback.onError(what, extra);
		}

		// we handle the errors, skip onCompletion
		return true;
	}

	@Override
	public boolean onInfo(final MediaPlayer mp, final int what, final int extra)
	{
		ensureMainThread();

		// info events are never reported as handled
		final boolean notConsumed = false;

		if (callback != null) {
			callback.onInfo(what);
		}
		return notConsumed;
	}

	/**
	 * This callback does no thread check. It sets PREPARED, posts the notice through the handler
	 * and then calls start(), which moves the state to STARTED.
	 */
	@Override
	public void onPrepared(final MediaPlayer mp)
	{
		stateRef.set(PlayerState.PREPARED);
		if (callback != null) {
			handler.post(new PreparedNotifier(callback));
		}
		// start player, even if callback was not registered
		start();
	}

	@Override
	public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height)
	{
		ensureMainThread();
		if (callback != null) {
			callback.onVideoSizeChanged(width, height);
		}
	}

	/**
	 * MediaPlayer delivers events on the looper of the thread that created it, so constructing the
	 * wrapper off the UI thread makes these callbacks throw.
	 */
	private static void ensureMainThread()
	{
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new RuntimeException("Method call should happen from the main thread");
		}
	}

	/**
	 * Holds the callback captured when preparation finished, so a later setPlayerCallback does not
	 * redirect this notice.
	 */
	private static class PreparedNotifier implements Runnable
	{
		private final PlayerCallback callback;

		private PreparedNotifier(final PlayerCallback playerCallback)
		{
			callback = playerCallback;
		}

		@Override
		public void run()
		{
			callback.onVideoPrepared();
		}
	}
}
