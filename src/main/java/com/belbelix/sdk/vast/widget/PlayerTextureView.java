package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Texture view that owns a {@link VastMediaPlayer}: it creates the player for a video uri, draws
 * it on its surface once the surface exists, and reports the player's progress to its listener.
 */
class PlayerTextureView extends TextureView implements VastMediaPlayer.PlayerCallback {

    interface PlayerTextureListener {

        void onMediaPlayerCreated(@NonNull VastMediaPlayer mediaPlayer);

        void onVideoPrepare();

        void onVideoPrepared();

        void onVideoStarted();

        void onPlaybackCompleted();

        void onError();
    }

    /**
     * Null before the first setVideoUri and again after release.
     */
    @Nullable
    VastMediaPlayer mediaPlayer;

    /**
     * May be null; every call on it is guarded.
     */
    private PlayerTextureListener listener;
    @Nullable
    private SurfaceTextureListener surfaceListener;
    private VideoScaling.ScaleType scaleType = VideoScaling.ScaleType.FIT_CENTER;
    /**
     * Null until the player reports a video size; until then no transform is applied.
     */
    private Integer contentWidth;
    private Integer contentHeight;
    private boolean muted;
    private boolean prepared;
    /**
     * Reset on each setVideoUri; set by a failed data source or an error before prepared.
     */
    private boolean prepareFailed;
    /**
     * A one-shot flag: the next surface destroy clears it.
     */
    private boolean detachedByFullscreen;

    PlayerTextureView(Context context) {
        super(context);
        // The owner's surface listener is wrapped, so the player gets the surface first.
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The surface may exist before the player; setVideoUri attaches it in that case.
                if (mediaPlayer != null) {
                    mediaPlayer.setSurfaceTexture(surface);
                }
                updateTextureViewSize();
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                updateTextureViewSize();
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mediaPlayer != null) {
                    // The player is detached first so it never draws to a surface that is being
                    // released.
                    mediaPlayer.setSurfaceTexture(null);
                }
                // Moving the view into or out of fullscreen destroys the surface; that is no error.
                if (detachedByFullscreen) {
                    detachedByFullscreen = false;
                    return true;
                }
                // With no owner listener, true lets TextureView release the surface texture
                // itself.
                return surfaceListener == null || surfaceListener.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    @Override
    public void setSurfaceTextureListener(@Nullable SurfaceTextureListener listener) {
        // super is not called, so the internal listener stays installed and only the forwarded one
        // changes.
        surfaceListener = listener;
    }

    void setListener(PlayerTextureListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the player on first use and starts preparing the uri; playback starts once
     * prepared.
     */
    void setVideoUri(@NonNull Uri uri) throws IOException {
        // The player is reused across uris; onMediaPlayerCreated fires once per player.
        if (mediaPlayer == null) {
            mediaPlayer = new VastMediaPlayer();
            mediaPlayer.setPlayerCallback(this);
            if (listener != null) {
                listener.onMediaPlayerCreated(mediaPlayer);
            }
        }
        if (getSurfaceTexture() != null) {
            // Covers the case where the surface became available before the player existed.
            mediaPlayer.setSurfaceTexture(getSurfaceTexture());
        }
        prepared = false;
        prepareFailed = false;
        try {
            // Runtime failures are wrapped into IOException, so callers handle a single exception
            // type.
            mediaPlayer.setDataSource(getContext(), uri);
        } catch (IOException | RuntimeException e) {
            prepareFailed = true;
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        // Applied before prepare, so a mute set earlier takes effect from the first frame.
        applyVolume();
        if (listener != null) {
            // Fires before prepare so the owner can show progress while preparing.
            listener.onVideoPrepare();
        }
        mediaPlayer.prepare();
    }

    /**
     * The state is kept even with no player, and is applied when the next one is set up.
     */
    void mute() {
        muted = true;
        applyVolume();
    }

    void unmute() {
        muted = false;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    boolean isPaused() {
        return mediaPlayer != null && mediaPlayer.getState() == VastMediaPlayer.PlayerState.PAUSED;
    }

    /**
     * Does nothing unless the player is playing, so it is safe to call in any state.
     */
    void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * True if a paused player started again.
     */
    boolean resume() {
        // False when there is no player or it is not paused, e.g. still preparing or finished.
        if (isPaused()) {
            mediaPlayer.start();
            return true;
        }
        return false;
    }

    void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * 0 without a player.
     */
    int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    /**
     * Listeners are cleared before release so the released player sends no more callbacks; the
     * next setVideoUri creates a new player.
     */
    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.clearListeners();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    boolean isPrepareFailed() {
        return prepareFailed;
    }

    void setDetachedByFullscreen(boolean detachedByFullscreen) {
        this.detachedByFullscreen = detachedByFullscreen;
    }

    void hide() {
        setVisibility(GONE);
    }

    Integer getContentWidth() {
        return contentWidth;
    }

    Integer getContentHeight() {
        return contentHeight;
    }

    void setScaleType(VideoScaling.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Runs on surface and video size changes and after prepare, using the current view size;
     * skipped while the video size is unknown.
     */
    void updateTextureViewSize() {
        if (contentWidth != null && contentHeight != null) {
            setTransform(VideoScaling.getMatrix(getWidth(), getHeight(), contentWidth, contentHeight, scaleType));
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onPlaybackCompleted() {
        // Only forwarded; completion state lives with the listener.
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }

    @Override
    public void onError(int what, int extra) {
        // An error before the player got prepared means the video cannot be played at all.
        if (!prepared) {
            prepareFailed = true;
        }
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onInfo(int what) {
    }

    @Override
    public void onVideoPrepared() {
        // Set before the listener runs, so an error raised from inside it no longer counts as a
        // prepare failure.
        prepared = true;
        if (listener != null) {
            listener.onVideoPrepared();
            // The player starts itself once prepared.
            if (isPlaying()) {
                listener.onVideoStarted();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // The sizes arrive from the player; the transform is updated right away to fit the view.
        contentWidth = width;
        contentHeight = height;
        updateTextureViewSize();
    }
}
