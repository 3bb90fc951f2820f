package com.belbelix.sdk.vast.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vast.R;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.File;
import java.io.IOException;

/**
 * Fullscreen VAST player of {@link com.belbelix.sdk.vast.activity.VASTActivity}: the video with
 * play/pause, info and close controls, the icon during playback and the companion as end card.
 * Tracking codes: see {@link com.belbelix.sdk.vast.domain.TrackingEvent}.
 */
public class VastView extends RelativeLayout implements PlayerTextureView.PlayerTextureListener,
        ControlsOverlay.ControlsListener, CompanionView.CompanionClickCallback, IconView.IconEventListener {

    public interface Listener {

        void onClick();

        void onError();

        void onCompleted();

        void onClosed();
    }

    /**
     * Children are added in drawing order, so controls added last sit above the video, companion,
     * icon and progress.
     */
    private final PlayerTextureView playerView;
    private final ProgressIndicator progress;
    private final ControlsOverlay controls;
    private final CompanionView companionView;
    private final IconView iconView;

    private Listener listener;
    @Nullable
    private VastModel vastModel;
    /**
     * Null until the first attach with a model; callbacks that can run before that check it.
     */
    private VastTracker presenter;
    /**
     * The close button shows when this is true or once completed is set.
     */
    private boolean closeEnabled = true;
    private boolean completed;
    /**
     * Stops onResume from restarting a video the user paused.
     */
    private boolean pausedByUser;

    public VastView(@NonNull final Context context) {
        super(context);
        setId(R.id.avo_vast_view);
        setBackgroundColor(getResources().getColor(R.color.avo_vast_fullscreen_background));

        playerView = new PlayerTextureView(context);
        playerView.setId(R.id.avo_vast_surface);
        playerView.setListener(this);
        playerView.setScaleType(VideoScaling.ScaleType.FIT_CENTER);
        // A tap on the video shows the controls again.
        playerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
            }
        });
        addView(playerView, new LayoutParamsBuilder()
                .setWidth(LayoutParams.MATCH_PARENT)
                .setHeight(LayoutParams.MATCH_PARENT)
                .build());

        companionView = new CompanionView(context);
        addView(companionView, new LayoutParamsBuilder()
                .setWidth(LayoutParams.WRAP_CONTENT)
                .setHeight(LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());

        iconView = new IconView(context);
        addView(iconView, new LayoutParamsBuilder()
                .setWidth(LayoutParams.WRAP_CONTENT)
                .setHeight(LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.ALIGN_PARENT_TOP)
                .addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                .build());

        progress = new ProgressIndicator(context);
        addView(progress, new LayoutParamsBuilder()
                .setWidth(LayoutParams.WRAP_CONTENT)
                .setHeight(LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());

        controls = new ControlsOverlay(context);
        controls.setListener(this);
        addView(controls, new LayoutParamsBuilder()
                .setWidth(LayoutParams.MATCH_PARENT)
                .setHeight(LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                .build());
    }

    /**
     * Only takes effect if set before the first attach, since setup runs once.
     */
    public void setVast(@NonNull final VastModel vast) {
        vastModel = vast;
    }

    /**
     * Without it the close button shows only once the video completed.
     */
    public void setCloseButtonEnabled(final boolean enabled) {
        closeEnabled = enabled;
        // After completion the close button stays enabled whatever is passed here.
        controls.setCloseEnabled(enabled || completed);
    }

    public void setListener(@Nullable final Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Playback is set up once, when the view is first shown.
        if (presenter == null && vastModel != null) {
            setupVast(vastModel);
        }
    }

    /**
     * The presenter is created before setVideoUri, so onMediaPlayerCreated and onVideoStarted
     * always find it.
     */
    private void setupVast(@NonNull final VastModel model) {
        presenter = new VastTracker(model);
        iconView.loadIcon(model, this);
        companionView.loadCompanion(model, this);
        // A null mediaModel reports completion at once, which tracks complete and tells the
        // listener.
        if (model.mediaModel == null) {
            // Nothing to play: the companion is the whole ad.
            playerView.hide();
            progress.hide();
            onPlaybackCompleted();
            return;
        }
        controls.setInfoUrl(model.mediaModel.videoClickThroughUrl);
        final CacheStatus status = model.mediaModel.cacheStatus;
        // A failed cache ends setup with an error and does not try to stream.
        if (status.status == CacheStatus.Status.ERROR) {
            onError();
            return;
        }
        // A cached file is played from disk; anything else is streamed from the media url.
        final Uri uri = status.status == CacheStatus.Status.LOADED && !TextUtils.isEmpty(status.url)
                ? Uri.fromFile(new File(status.url))
                : Uri.parse(model.mediaModel.mediaUrl);
        // Reports an error if the data source can't be set; a later failure comes through onError.
        try {
            playerView.setVideoUri(uri);
        } catch (IOException e) {
            VASTLog.e("Failed to open video <" + uri + ">", e);
            onError();
        }
    }

    private void showControls() {
        controls.showControls();
        controls.setCloseEnabled(closeEnabled || completed);
        // After completion the controls stay visible, with no auto-hide.
        if (!completed) {
            controls.scheduleAutoHide();
        }
    }

    private void openUrl(@NonNull final String url) {
        try {
            // NEW_TASK is needed because the view's context need not be an Activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            VASTLog.e("No activity to open <" + url + ">", e);
        }
    }

    public void onPause() {
        // Pause is tracked only if the video was actually playing; icon polling stops in every
        // case.
        if (playerView.isPlaying()) {
            playerView.pause();
            if (presenter != null) {
                presenter.cancelPolling();
                presenter.trackPause();
            }
        }
        iconView.stopPolling();
    }

    public void onResume() {
        // resume returns false unless the player was paused, so resume is tracked only when
        // playback really restarts.
        if (!pausedByUser && playerView.resume() && presenter != null) {
            presenter.resume();
            presenter.trackResume();
            iconView.startPolling();
        }
    }

    public void destroy() {
        // Polling and the hide timer stop before the player is released, so none of them touches a
        // released player.
        iconView.stopPolling();
        controls.cancelAutoHide();
        if (presenter != null) {
            presenter.release();
        }
        playerView.release();
    }

    //region PlayerTextureListener
    @Override
    public void onMediaPlayerCreated(@NonNull final VastMediaPlayer mediaPlayer) {
        // presenter is non-null here because setupVast creates it before setting the uri.
        presenter.setPlayer(mediaPlayer);
        iconView.setMediaPlayer(mediaPlayer);
    }

    @Override
    public void onVideoPrepare() {
        progress.show();
    }

    @Override
    public void onVideoPrepared() {
        progress.hide();
        controls.showPauseIcon();
        controls.scheduleAutoHide();
        // The video size may have come in before layout; this applies the transform now.
        playerView.updateTextureViewSize();
    }

    @Override
    public void onVideoStarted() {
        // Impression and start are tracked together, only once playback has begun after prepare.
        presenter.trackImpression();
        presenter.trackStart();
        presenter.resume();
        iconView.startPolling();
    }

    @Override
    public void onPlaybackCompleted() {
        // This can run with no video at all, when the model has no media.
        completed = true;
        iconView.stopPolling();
        iconView.hide();
        if (presenter != null) {
            presenter.cancelPolling();
            presenter.trackComplete();
        }
        controls.cancelAutoHide();
        controls.showControls();
        controls.showPlayIcon();
        // Close is always allowed once the ad is over.
        controls.setCloseEnabled(true);
        if (vastModel != null && vastModel.hasCompanionAd()) {
            companionView.show();
            if (presenter != null) {
                // The companion is tracked only when it is really shown.
                presenter.track(19);
            }
        }
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onError() {
        progress.hide();
        // Close is enabled so the user can always leave after an error.
        controls.setCloseEnabled(true);
        if (listener != null) {
            listener.onError();
        }
    }
    //endregion

    //region ControlsListener
    @Override
    public void playbackClicked() {
        // Three cases: pause a playing video, replay a completed one, or resume a paused one.
        if (playerView.isPlaying()) {
            pausedByUser = true;
            onPause();
            controls.showPlayIcon();
        } else if (completed) {
            // Plays the video again from the start; tracked events are not sent twice.
            completed = false;
            companionView.setVisibility(GONE);
            playerView.seekTo(0);
            playerView.start();
            controls.showPauseIcon();
            controls.setCloseEnabled(true);
            controls.scheduleAutoHide();
        } else {
            // Cleared before onResume, which does nothing while pausedByUser is set.
            pausedByUser = false;
            onResume();
            controls.showPauseIcon();
            controls.scheduleAutoHide();
        }
    }

    @Override
    public void closeClicked() {
        if (presenter != null) {
            // Skip is tracked only when closing before completion; close is tracked in both cases.
            if (!completed) {
                presenter.trackSkip();
            }
            presenter.trackClose();
        }
        // The player is released before the listener is told, so the host may finish at once.
        destroy();
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void infoClicked(final String infoUrl) {
        // The info button opens the video's click-through url.
        if (presenter != null) {
            presenter.track(3);
        }
        // The listener hears of the click before the url opens.
        if (listener != null) {
            listener.onClick();
        }
        openUrl(infoUrl);
    }
    //endregion

    @Override
    public void onCompanionClick(final String clickThroughUrl) {
        // Tracked before the listener and the url, so the event is sent even if opening fails.
        if (presenter != null) {
            presenter.track(6);
        }
        if (listener != null) {
            listener.onClick();
        }
        openUrl(clickThroughUrl);
    }

    @Override
    public void onIconClick(@NonNull final String clickThroughUrl) {
        // Unlike companion and info clicks, an icon click does not notify the listener.
        if (presenter != null) {
            presenter.track(5);
        }
        openUrl(clickThroughUrl);
    }

    @Override
    public void onIconShown(@NonNull final IconView view) {
        if (presenter != null) {
            presenter.track(4);
        }
    }
}
