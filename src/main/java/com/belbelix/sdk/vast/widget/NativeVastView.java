/*
 * Plays a VAST video ad in a view that stacks four children: a player texture, a transparent
 * overlay for taps, bottom video controls and a centered progress indicator. Once a VastModel is
 * set, the first measure pass creates a VastTracker and picks the video source from the media
 * cache status: a streaming URL, a cached file, a wait on a loading event, or an error. Callbacks
 * from the player, the visibility monitor and the activity lifecycle pause and resume the player
 * through pauseVideo and resumeVideo. Those two share the pausedByLifecycle and
 * wasPlayingBeforePause flags and send tracking calls through presenter* helpers, which do nothing
 * while no tracker exists. Fullscreen moves the view from its parent into the window's content
 * root and back, and restores the saved layout params on the way back.
 */
package com.belbelix.sdk.vast.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;
import com.belbelix.sdk.vast.R;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.widget.tracking.DefaultVisibilityTracker;
import com.belbelix.sdk.vast.widget.tracking.VastVisibilityOptions;
import com.belbelix.sdk.vast.widget.tracking.VisibilityMonitor;
import com.belbelix.sdk.vast.widget.tracking.VisibilityTracker;

import java.io.File;
import java.io.IOException;

/**
 * Callbacks from all five implemented interfaces end up in the same pause, resume and tracking
 * helpers below, so any new callback should go through those helpers rather than touch the player
 * directly.
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class NativeVastView extends RelativeLayout implements Application.ActivityLifecycleCallbacks,
        TextureView.SurfaceTextureListener, PlayerTextureView.PlayerTextureListener,
        VideoControlsLayout.VideoControlsListener, VisibilityMonitor.VisibilityChangeListener {

    /**
     * Host-facing callbacks; each fires only while a listener is set, and clear() drops it, so
     * nothing is reported after clearing.
     */
    public interface Listener {

        void onError();

        void onStarted();

        void onCompleted();

        void onClick();
    }

    private final PlayerTextureView playerView;
    private final ProgressIndicator endCard;
    private final RelativeLayout overlayView;
    private final VideoControlsLayout controls;
    /**
     * Installed on the original parent the first time fullscreen is entered. It consumes only the
     * release of the back key while fullscreen and turns it into an exit; key-down events and
     * other keys return false and pass on.
     */
    private final OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(final View view, final int keyCode,
                             final KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (fullscreen) {
                        onFullscreenClicked();
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Width and height taken from the inline layout params when fullscreen is entered.
     */
    protected int originalWidth;
    protected int originalHeight;
    /**
     * Natural video size, filled in by onVideoPrepared (0 when the player reports none); resize()
     * fits the player using their ratio.
     */
    protected int videoHeight;
    protected int videoWidth;

    private Listener listener;
    /**
     * Created in setupVast on the first measure after setVast and set back to null by clear(),
     * which is why every presenter* helper checks for null.
     */
    private VastTracker presenter;
    /**
     * Captured only on the first fullscreen entry and kept across later toggles, so exiting
     * fullscreen can add the view back to it.
     */
    private ViewGroup parentGroup;
    private ViewGroup.LayoutParams originalLayoutParams;

    /**
     * Set by onVideoStarted and cleared on completion and on replay; resumeVideo uses it to catch
     * a start that never got its callback.
     */
    private boolean videoStarted;
    private boolean fullscreen;
    /**
     * Last value reported by the visibility monitor. It starts false, so setVideoUri pauses
     * playback right after loading until the monitor reports the view as visible.
     */
    private boolean visible;

    // save play/pause states during the lifecycle
    private boolean pausedByLifecycle;
    /**
     * Recorded by pauseVideo. Resuming needs both flags to be true, so a video that was already
     * paused when the pause arrived stays paused.
     */
    private boolean wasPlayingBeforePause;

    /**
     * Last URI given to the player. It is applied again when a surface appears and no media player
     * exists yet, and reset to null when loading throws.
     */
    @Nullable
    private Uri videoUri;
    /**
     * Set by setVast; onMeasure passes it to setupVast while presenter is still null.
     */
    @Nullable
    private VastModel vastModel;

    /**
     * The user's choice from the mute control, starting muted. Fullscreen unmutes regardless, and
     * leaving fullscreen restores this value.
     */
    private boolean muted = true;

    // Listens for visibility changes
    private VisibilityTracker visibilityTracker;
    /**
     * Replaced on each onVideoPrepared. Its listener is removed in fullscreen, on pause and on
     * clear, and attached again on resume and on leaving fullscreen.
     */
    @Nullable
    private VisibilityMonitor visibilityMonitor;

    /**
     * Lifecycle callbacks are registered only when the context is an Activity; with any other
     * context the view does not pause by itself when the activity pauses. onActivityDestroyed
     * unregisters them.
     */
    public NativeVastView(@NonNull final Context context) {
        super(context);

        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
        }

        setId(R.id.avo_vast_native_view);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.BLACK);

        // create player view
        playerView = new PlayerTextureView(context);
        playerView.setId(R.id.avo_vast_surface);
        playerView.setListener(this);
        playerView.setSurfaceTextureListener(this);
        // The order of the addView calls sets the drawing order: the player is at the bottom, the
        // overlay above it catches taps, then the controls, and the spinner is on top.
        addView(playerView, new LayoutParamsBuilder()
                .setHeight(LayoutParams.MATCH_PARENT)
                .setWidth(LayoutParams.MATCH_PARENT)
                .build());

        // create overlay view
        overlayView = new RelativeLayout(context);
        overlayView.setId(R.id.avo_vast_overlay_view);
        // A color of 0 is fully transparent, so the video shows through while the overlay still
        // receives the click listener set in setupVast.
        overlayView.setBackgroundColor(0);
        addView(overlayView, new LayoutParamsBuilder()
                .setHeight(LayoutParams.MATCH_PARENT)
                .setWidth(LayoutParams.MATCH_PARENT)
                .build());

        // create controls
        controls = new VideoControlsLayout(context);
        controls.setListener(this);
        // Kept hidden until an overlay tap shows them, and that happens only once the player
        // reports a positive duration.
        controls.setVisibility(View.INVISIBLE);
        addView(controls, new LayoutParamsBuilder()
                .setWidth(LayoutParams.MATCH_PARENT)
                .setHeight(LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                .build());

        // create spinner view
        endCard = new ProgressIndicator(context);
        addView(endCard, new LayoutParamsBuilder()
                .setWidth(LayoutParams.WRAP_CONTENT)
                .setHeight(LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());

        // create the default visibility tracker
        visibilityTracker = new DefaultVisibilityTracker(VastVisibilityOptions.getVastVisibilityOptions().minVisiblePercent);
    }

    /**
     * Create event subscriber to listen for media caching progress.
     *
     * @param mediaUrl   the media url to load
     * @return An {@link EventSubscriber} instance to listen for the related event
     */
    @NonNull
    private EventSubscriber createMediaSubscriber(@NonNull final String mediaUrl) {
        // The subscriber is one-shot: both outcomes unsubscribe first so later events for the same
        // URL are not handled again. On success the cached file path goes to setVideoUri; on
        // failure onError sends the tracking call and notifies the listener.
        final VastMediaLoadingEventSubscriber subscriber = new VastMediaLoadingEventSubscriber(mediaUrl);
        subscriber.setListener(new VastMediaLoadingEventSubscriber.Listener() {

            @Override
            public void onError(String source, String error) {
                // unsubscribe from media caching events
                EventManager.getInstance().unsubscribe(subscriber);
                NativeVastView.this.onError();
            }

            @Override
            public void onLoaded(String source, String filePath) {
                // unsubscribe from media caching events
                EventManager.getInstance().unsubscribe(subscriber);
                setVideoUri(Uri.fromFile(new File(filePath)));
            }
        });
        return subscriber;
    }

    /**
     * Entering fullscreen state
     */
    private void enterFullscreenState() {
        // Fullscreen plays with sound no matter what muted holds. Removing the monitor's listener
        // stops visibility changes during reparenting from pausing playback.
        if (visibilityMonitor != null) {
            //disable visibility tracking on fullscreen mode
            visibilityMonitor.setListener(null);
        }
        playerView.unmute();
        controls.markUnmuted();
        controls.showExitIcon();
    }

    /**
     * Leaving fullscreen state
     */
    private void exitFullscreenState() {
        // Restores the sound state from muted, which onMuteClicked keeps up to date, rather than
        // from the player.
        if (muted) {
            playerView.mute();
            controls.markMuted();
        } else {
            playerView.unmute();
            controls.markUnmuted();
        }

        controls.showExpandIcon();

        // Visibility-driven pause and resume start working again only once the view is back
        // inline.
        if (visibilityMonitor != null) {
            // enable visibility tracking after leaving the fullscreen mode
            visibilityMonitor.setListener(NativeVastView.this);
        }
    }

    /**
     * Each presenter* helper forwards to exactly one VastTracker call and does nothing before the
     * first measure or after clear(); the helper's name does not always match the tracker method
     * it calls.
     */
    private void presenterResume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    /**
     * Calls cancelPolling on the tracker; presenterResume calls the tracker's resume.
     */
    private void presenterPause() {
        if (presenter != null) {
            presenter.cancelPolling();
        }
    }

    private void presenterStop() {
        if (presenter != null) {
            presenter.trackUnmute();
        }
    }

    private void presenterComplete() {
        if (presenter != null) {
            presenter.trackComplete();
        }
    }

    private void presenterSkipCheck() {
        if (presenter != null) {
            presenter.trackPause();
        }
    }

    private void presenterStart() {
        if (presenter != null) {
            presenter.trackResume();
        }
    }

    private void presenterDestroy() {
        if (presenter != null) {
            presenter.trackClose();
        }
    }

    private void presenterReplay() {
        if (presenter != null) {
            presenter.trackPlaybackStarted();
        }
    }

    private void presenterError() {
        if (presenter != null) {
            presenter.trackImpression();
        }
    }

    private void presenterVideoStarted() {
        if (presenter != null) {
            presenter.trackStart();
        }
    }

    /**
     * Pauses all vast functions
     */
    void pauseVideo() {
        // The guard stops a second pause from overwriting wasPlayingBeforePause with false. For
        // example, losing visibility sets both flags to true; a later activity pause is then
        // skipped, so the next resume still restarts playback. If nothing is playing, no flag is
        // set and no tracking is sent.
        if (!pausedByLifecycle) {
            wasPlayingBeforePause = playerView.isPlaying();
            if (wasPlayingBeforePause) {
                pausedByLifecycle = true;
                playerView.pause();
                presenterPause();
                presenterSkipCheck();
            }
        }
    }

    /**
     * Sets measured width and height
     */
    void applyMeasuredSize(final int measuredWidth, final int measuredHeight) {
        // Wraps the protected setMeasuredDimension, so it only makes sense during a measure pass,
        // as in onMeasure.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Resumes all vast functions
     */
    void resumeVideo() {
        //in case that something went wrong
        if (!videoStarted && playerView.isPlaying()) {
            // If the player is already playing but no start callback was seen, this runs the start
            // handling so tracking and the listener's onStarted still happen.
            onVideoStarted();
        }
        // Resumes only playback that pauseVideo stopped. If playerView.resume() returns false,
        // both flags stay set so a later resume tries again.
        if (pausedByLifecycle && wasPlayingBeforePause) {
            if (playerView.resume()) {
                pausedByLifecycle = false;
                presenterResume();
                presenterStart();
            }
        }
    }

    /**
     * Clears the view
     */
    public void clear() {
        // Releases the monitor, the tracker and the player, and drops the listener. Because
        // presenter becomes null, the next onMeasure calls setupVast again if vastModel is still
        // set.
        if (visibilityMonitor != null) {
            visibilityMonitor.setListener(null);
            visibilityMonitor.release();
            visibilityMonitor = null;
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        playerView.release();
        listener = null;
    }

    /**
     * Clears the view and player
     */
    public void destroy() {
        // Sends the three tracking calls only if preparation did not fail. The monitor is released
        // but its field is kept, and the player is not released here, unlike clear().
        if (!playerView.isPrepareFailed()) {
            presenterDestroy();
            presenterReplay();
            presenterStop();
        }
        // removing visibility monitor listener
        if (visibilityMonitor != null) {
            visibilityMonitor.setListener(null);
            visibilityMonitor.release();
        }
    }

    /**
     * Application listener
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        // Lifecycle callbacks are application-wide and fire for every activity, so each handler
        // first checks that the activity is this view's own context.
        if (getContext().equals(activity)) {
            ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        if (getContext().equals(activity)) {
            // onPause also removes the monitor's listener, so no visibility change can restart
            // playback while the activity is paused.
            onPause();
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Only attaches the monitor's listener again; playback resumes later through
        // onVisibilityChanged once the monitor reports the view as visible.
        if (getContext().equals(activity)) {
            if (visibilityMonitor != null) {
                visibilityMonitor.setListener(NativeVastView.this);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // force check up if needed for the first time refresh
        if (visibilityMonitor != null) {
            // Calls the monitor's pre-draw hook right away, so a visibility check runs as soon as
            // the view is attached.
            visibilityMonitor.onPreDraw();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // force check up if needed for the last time refresh before detached
        if (visibilityMonitor != null) {
            // Same check on detach, so the last visibility state is reported before the view
            // leaves the window.
            visibilityMonitor.onPreDraw();
        }
    }

    /**
     * PlayerView listener
     */

    @Override
    public void onError() {
        // Sends the tracking call before notifying the listener.
        presenterError();
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onFullscreenClicked() {
        // Entering fullscreen: the view is removed from its parent, added to android.R.id.content
        // at MATCH_PARENT, and resize() then letterboxes the player inside it.
        if (!fullscreen) {

            fullscreen = true;

            final View rootView = getRootView();
            final View decorView = rootView.findViewById(android.R.id.content);

            final ViewParent parent = getParent();

            if (parent instanceof ViewGroup) {
                //save parent setup before merge into fullscreen
                if (parentGroup == null) {
                    // Only the first parent is kept; later entries reuse it even if the view has
                    // since been placed elsewhere.
                    parentGroup = (ViewGroup) parent;
                    //set TouchMode for catching onKey event
                    parentGroup.setFocusableInTouchMode(true);
                    parentGroup.requestFocus();
                    //set key listener on parent that listen on back press in fullscreen
                    parentGroup.setOnKeyListener(keyListener);
                }
                // The flag is set on the player before the view leaves its parent.
                playerView.setDetachedByFullscreen(true);
                //save current NativeVast Size
                originalLayoutParams = getLayoutParams();
                // The same params object is put back on exit, so any size that onMeasure wrote
                // into it comes back too.
                originalWidth = originalLayoutParams.width;
                originalHeight = originalLayoutParams.height;
                //remove from parent
                parentGroup.removeView(this);
            }
            if (decorView instanceof ViewGroup) {
                // The fullscreen background comes from a color resource, replacing the black set
                // in the constructor.
                setBackgroundColor(getResources().getColor(R.color.avo_vast_fullscreen_background));
                //add to decorView(ViewGroup)
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                ((ViewGroup) decorView).addView(this, lp);
                // resize videoView to natural video size
                resize();
            }

            enterFullscreenState();
        } else {

            fullscreen = false;

            final ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                boolean hasParent = false;
                // The view returns to its old parent only if that parent is itself still attached
                // to a parent; otherwise it is just removed from the content root.
                if (parentGroup != null && parentGroup.getParent() != null) {
                    hasParent = true;
                    playerView.setDetachedByFullscreen(true);
                }
                final ViewGroup parentViewGroup = (ViewGroup) parent;
                // Leaving fullscreen sets a transparent background, not the black that the
                // constructor set.
                setBackgroundColor(Color.TRANSPARENT);
                parentViewGroup.removeView(NativeVastView.this);
                if (hasParent) {
                    parentGroup.addView(this);
                    setLayoutParams(originalLayoutParams);
                    // Drop the fullscreen size set by resize so the player fills the inline frame.
                    final RelativeLayout.LayoutParams playerLp = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                    playerLp.width = LayoutParams.MATCH_PARENT;
                    playerLp.height = LayoutParams.MATCH_PARENT;
                    playerView.setLayoutParams(playerLp);
                }
            }

            // The sound and monitor state are restored even when the view had no ViewGroup parent
            // to move out of.
            exitFullscreenState();
        }
    }

    @Override
    protected void onMeasure(final int finalWidth, final int finalHeight) {
        // Inline only: forces a 16:9 frame. The height is the width times 0.5625, and if that
        // exceeds the available height, the height wins and the width becomes the height times
        // 16/9. Example: a width of 1080 (EXACTLY) with a height of 500 gives 607 > 500, so the
        // result is 888 x 500. With a height of 1920 it is 1080 x 607.
        if (!fullscreen) {
            final int widthMode = MeasureSpec.getMode(finalWidth);
            final int widthSize = MeasureSpec.getSize(finalWidth);
            final int heightSize = MeasureSpec.getSize(finalHeight);

            // Starts from the previous measurement, so an UNSPECIFIED width keeps the last
            // measured width (0 on the first pass).
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();

            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                    measuredWidth = widthSize;
                    break;
                case MeasureSpec.AT_MOST:
                    measuredWidth = Math.min(widthSize, measuredWidth);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    break;
            }
            float newHeight = measuredWidth * 0.5625f;
            if (heightSize < (int) newHeight) {
                measuredHeight = heightSize;
                measuredWidth = (int) (heightSize * 1.77777778f);
            } else {
                measuredHeight = (int) newHeight;
            }

            // Writes the layout params only when either dimension changes by 2px or more, so a 1px
            // rounding difference does not rewrite them.
            if (Math.abs(measuredHeight - getMeasuredHeight()) >= 2
                    || Math.abs(measuredWidth - getMeasuredWidth()) >= 2) {
                getLayoutParams().width = measuredWidth;
                getLayoutParams().height = measuredHeight;
            }

            applyMeasuredSize(measuredWidth, measuredHeight);
        }
        // Setup waits until the first measure after setVast and runs once for each tracker;
        // clear() resets presenter and so allows it again.
        if (presenter == null && vastModel != null) {
            setupVast(vastModel);
        }

        // Measures the children against the original specs after the 16:9 size is set.
        super.onMeasure(finalWidth, finalHeight);
    }

    @Override
    public void onMediaPlayerCreated(@NonNull final VastMediaPlayer tracker) {
        // A player created before setupVast has a tracker is not handed to the tracker here.
        if (presenter != null) {
            presenter.setPlayer(tracker);
        }
    }

    @Override
    public void onMuteClicked(final boolean b) {
        // A value of true means muted; the choice is kept in muted so leaving fullscreen can
        // restore it.
        if (b) {
            playerView.mute();
        } else {
            playerView.unmute();
        }
        muted = b;
    }

    /**
     * Called from {@link ActivityLifecycleCallbacks}. Pause tracking events.
     */
    public void onPause() {
        // removing visibility monitor listener
        if (visibilityMonitor != null) {
            visibilityMonitor.setListener(null);
        }
        pauseVideo();
    }

    @Override
    public void onPlaybackCompleted() {
        // Stops polling, hides the spinner and shows replay. Completion is tracked and reported
        // only if preparation did not fail.
        presenterPause();
        endCard.hide();
        controls.showReplay();
        videoStarted = false;

        if (!playerView.isPrepareFailed()) {
            presenterComplete();
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    @Override
    public void onReplayClicked() {
        // Restarts from 0. Clearing videoStarted lets resumeVideo's catch-up check run
        // onVideoStarted again for the replay.
        playerView.seekTo(0);
        playerView.start();
        controls.scheduleAutoHide();
        controls.hideReplay();
        presenterResume();
        videoStarted = false;
    }

    /**
     * Called from {@link ActivityLifecycleCallbacks}. Will resume tracking events.
     */
    public void onResume() {
        // Counterpart of onPause: attaches the monitor's listener again, then resumes only what
        // pauseVideo paused.
        if (visibilityMonitor != null) {
            visibilityMonitor.setListener(NativeVastView.this);
        }
        resumeVideo();
    }

    /**
     * SurfaceTextureView listeners
     */

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Covers a URI set before the surface existed: once the surface is ready, the same URI is
        // applied again.
        if (videoUri != null && playerView.mediaPlayer == null) {
            setVideoUri(videoUri);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // If no URI is known and no media player exists, only the listener hears about the error,
        // with no tracking call. Returning false tells TextureView not to release the
        // SurfaceTexture itself.
        if (videoUri != null && playerView.mediaPlayer == null) {
            setVideoUri(videoUri);
        } else if (playerView.mediaPlayer == null) {
            if (listener != null) {
                listener.onError();
            }
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onVideoPrepare() {
        // Shows the spinner while the player prepares and resumes a player that is in its paused
        // state.
        endCard.show();

        if (playerView.isPaused()) {
            if (playerView.resume()) {
                presenterResume();
            }
        }
    }

    @Override
    public void onVideoPrepared() {
        // Each preparation releases the previous monitor before creating a new one, so only one
        // monitor reports to this view.
        endCard.hide();
        controls.scheduleAutoHide();

        if (visibilityMonitor != null) {
            visibilityMonitor.release();
        }
        visibilityMonitor = new VisibilityMonitor(NativeVastView.this, visibilityTracker);
        visibilityMonitor.setListener(NativeVastView.this);

        // A null content size from the player is stored as 0.
        videoHeight = playerView.getContentHeight() == null ? 0 : playerView.getContentHeight();
        videoWidth = playerView.getContentWidth() == null ? 0 : playerView.getContentWidth();

        playerView.updateTextureViewSize();
    }

    @Override
    public void onVideoStarted() {
        // Tracker resume is skipped while the lifecycle has playback paused; resumeVideo sends it
        // later.
        videoStarted = true;
        presenterVideoStarted();
        if (!pausedByLifecycle) {
            presenterResume();
        }
        if (listener != null) {
            listener.onStarted();
        }
    }

    /**
     * VisibilityTracker listener
     */

    @Override
    public void onVisibilityChanged(final View view, final boolean vis) {
        // Visibility drives playback directly: becoming visible resumes and becoming hidden
        // pauses, subject to the flag rules in those methods.
        visible = vis;

        if (visible) {
            resumeVideo();
        } else {
            pauseVideo();
        }
    }

    public void resize() {
        // Fits the video's aspect ratio inside the parent. Example: a 1280x720 video (1.78) in a
        // 1080x1920 parent (0.56) is wider, so it gets 1080 x 607. A 4:3 video in a 1920x1080
        // parent gets 1440 x 1080.
        if (videoHeight != -1 && videoWidth != -1) {
            final View parent = (View) getParent();
            if (parent != null) {
                final float videoProportion = (float) videoWidth / videoHeight;
                final int parentWidth = parent.getWidth();
                final int parentHeight = parent.getHeight();
                final float parentProportion = (float) parentWidth / parentHeight;

                int width;
                int height;

                if (videoProportion > parentProportion) {
                    width = parentWidth;
                    height = (int) ((float) parentWidth / videoProportion);
                } else {
                    width = (int) (videoProportion * parentHeight);
                    height = parentHeight;
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerView.getLayoutParams();

                // Changes the layout only when the size differs, then centers the player, sets
                // center-crop scaling and updates the texture size.
                if (lp.width != width || lp.height != height) {
                    lp.width = width;
                    lp.height = height;
                    lp.addRule(CENTER_IN_PARENT);
                    playerView.setLayoutParams(lp);
                    playerView.setScaleType(VideoScaling.ScaleType.CENTER_CROP);
                    playerView.updateTextureViewSize();
                }
            }
        }
    }

    /**
     * Set the listener
     *
     * @param vastListener the listener
     */
    public void setListener(@Nullable final Listener vastListener) {
        listener = vastListener;
    }

    /**
     * Only stores the model; playback setup happens on the next measure pass.
     */
    public void setVast(@NonNull final VastModel vast) {
        vastModel = vast;
    }

    /**
     * Loads a {@link Uri} and tries to set the PlayerView.
     *
     * @param uri the {@link Uri}
     */
    void setVideoUri(final Uri uri) {
        // Every load starts muted. If the view is not known to be visible, pauseVideo is called,
        // and it pauses only if playback has already begun.
        try {
            videoUri = uri;
            playerView.setVideoUri(uri);
            playerView.mute();

            if (!visible) {
                pauseVideo();
            }

        } catch (final IOException exception) {
            // Clearing the URI on failure stops the surface callbacks from trying the same URI
            // again.
            videoUri = null;
            onError();
        }
    }

    /**
     * Initialize presenter and start the video
     */
    private void setupVast(VastModel vastModel) {
        // Starts with no pending resume for the new tracker.
        wasPlayingBeforePause = false;
        presenter = new VastTracker(vastModel);
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps show the controls only once the surface is available, a media player exists
                // and the duration is positive.
                if (playerView.isAvailable() && playerView.mediaPlayer != null && playerView.getDuration() > 0) {
                    controls.show();
                    controls.scheduleAutoHide();
                }
            }
        });

        // With no video, the player and spinner are hidden and no source is chosen. The tracker
        // stays set, so setupVast does not run again.
        if (!vastModel.hasVideo()) {
            playerView.hide();
            endCard.hide();
            return;
        }

        if (vastModel.mediaModel != null) {
            presenter = new VastTracker(vastModel);
            final CacheStatus status = vastModel.mediaModel.cacheStatus;

            // Chooses the source by cache status. LOADED with an empty path throws
            // IllegalStateException, and that throw leaves through onMeasure.
            switch (status.status) {
                case STREAMING: {
                    setVideoUri(Uri.parse(vastModel.mediaModel.mediaUrl));
                    break;
                }
                case LOADED: {
                    if (!TextUtils.isEmpty(status.url)) {
                        setVideoUri(Uri.fromFile(new File(status.url)));
                    } else {
                        throw new IllegalStateException("Cache url is empty for status LOADED");
                    }
                    break;
                }
                case IS_LOADING: {
                    // The spinner stays visible until onVideoPrepared hides it; the subscriber
                    // calls setVideoUri once the media is cached.
                    endCard.show();
                    // create the subscriber
                    final EventSubscriber subscriber = createMediaSubscriber(vastModel.mediaModel.mediaUrl);

                    // listen when the media has cached
                    EventManager.getInstance().subscribe(subscriber, VastMediaLoadingEventSubscriber.getEventActions());
                    break;
                }
                case ERROR: {
                    // Only a listener set before the first measure pass hears about this error.
                    presenter.trackImpression();
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
                }
            }
        }
    }
}
