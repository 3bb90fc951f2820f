/*
 * Base class for video ads that ties an abstract video view to the campaign listener, a
 * MediaController, a pause overlay and a replay button. Subclasses supply the view and the start,
 * pause, resume and reset steps, and this class handles orientation, overlay visibility and click
 * state around them. The usual order is bindViews to look up the overlay and replay button,
 * loadMedia to show the video, then bindListeners to wire the touch handlers. A touch on the video
 * pauses it and a tap on the overlay resumes it. After onVideoCompleted, the completed flag blocks
 * resuming until onRestart clears it.
 */
package com.norreza.campaign;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.MediaInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.interfaces.MediaPlaybackListener;
import com.norreza.interfaces.MediaRetryListener;
import com.norreza.ui.activities.BaseActivity2;
import com.norreza.utils.EventBus2;
import com.norreza.utils.StringUtility;

/**
 * Media for the video ad format.
 */
public abstract class AbstractVideoMedia extends BaseActivity2 implements MediaPlaybackListener, MediaRetryListener {

    private final static String TAG = "AbstractVideoMedia";
    /**
     * Overlay shown while paused; tapping it resumes playback.
     */
    RelativeLayout mediaControlLayout;
    private RelativeLayout replayButton;
    /**
     * Not read or written in this class.
     */
    int position;
    MediaPlayer mediaPlayer;
    /**
     * Set when playback finishes and cleared by onRestart; while true, resumeVideo does nothing.
     */
    protected boolean completed;
    private MediaController mediaController;
    /**
     * Marks that a retry has been requested, so a second press of play goes down the
     * replace-or-message path.
     */
    private boolean working = false;
    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the callback strongly
     * until the load ends.
     */
    private Target thumbnailTarget;

    AbstractVideoMedia(CampaignListener listener) {
        super(listener);
    }

    @Override
    public void loadMedia(MediaInfo mediaInfo) {
        super.loadMedia(mediaInfo);
        showVideo();
    }

    @Override
    public boolean hasVideoControls() {
        return true;
    }

    @Override
    public void reset() {
        resetVideo();
    }

    protected abstract void resetVideo();

    protected abstract void startVideo();

    protected abstract void prepareView();

    /**
     * Switches to landscape when the listener asks for it and shows the video view.
     */
    protected void showVideo() {
        // The orientation is only forced to landscape and never set back here, so any other
        // orientation leaves the activity as it is.
        if (listener.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getVideoView().setVisibility(View.VISIBLE);
    }

    protected abstract VideoView getVideoView();



    void attachController(VideoView videoView) {
        if (videoView != null) {
            // Replaces the controller made in bindViews with one bound to this view; it starts
            // disabled, so the user cannot use it until something enables it.
            mediaController = new MediaController(getActivity(), false);
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            mediaController.setEnabled(false);
            videoView.setMediaController(mediaController);
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Empty Video View for mediacontroller");
        }

    }

    void hideControllerButton() {
        if (mediaController != null) {
            // Walks the controller's own child views: the first child of the controller, then that
            // child's first child as the button row.
            LinearLayout controllerLayout = (LinearLayout) mediaController.getChildAt(0);
            if (controllerLayout == null) {
                Crashlytics.log(Log.ERROR, TAG, "Mediacontroller has no views");
                return;
            }
            LinearLayout buttonRow = (LinearLayout) controllerLayout.getChildAt(0);
            // Hides the third child of the button row; this needs at least three children, or
            // getChildAt returns null and the call throws.
            buttonRow.getChildAt(2).setVisibility(View.GONE);
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Empty or null mediacontroller");

        }
    }

    void showController() {
        if (mediaController != null) {
            // A timeout of 0 keeps the controller visible until hide is called.
            mediaController.show(0);
        } else {
            Crashlytics.log(Log.ERROR, TAG, "empty or null mediacontroller");
        }
    }

    /**
     * Marks the video as completed, hides the controls, restores the layout
     * and shows the replay button when the UI options allow a replay.
     */
    void onVideoCompleted() {
        completed = true;
        Crashlytics.log(Log.DEBUG, TAG, "videoView completed");
        // The pause overlay is hidden so a tap cannot call resumeVideo on a video that has already
        // finished.
        mediaControlLayout.setVisibility(View.GONE);
        if (mediaController != null) {
            mediaController.hide();
        }
        listener.restoreLayout();
        if (listener.getUiOptions().hasReplay()) {
            replayButton.setClickable(true);
            replayButton.setVisibility(View.VISIBLE);
        }
    }

    private void onMediaTap(View view) {
        resumeVideo();
    }

    protected void bindListeners() {
        // Tap on the overlay resumes playback.
        mediaControlLayout.setOnClickListener(this::onMediaTap);
        // The touch handler consumes every event and pauses, so any touch on the video pauses it.
        getVideoView().setOnTouchListener(this::onVideoTouch);
    }

    private boolean onVideoTouch(View view, MotionEvent event) {
        pauseVideo();
        // Returning true consumes the event, so the view's own click handling does not run.
        return true;
    }


    @Override
    public void onPlayPressed() {
        // The first press only sets working and asks the listener to retry with this object. Later
        // presses either replace the ad, if the UI options report ready, or show a generic retry
        // message.
        if (isWorking()) {
            if (listener.getUiOptions().isReady()) {
                listener.onReplacingAd();
            } else {
                EventBus2.showMessage(getActivity(), getActivity().getString(R.string.error_generic_retry));
            }
        } else {
            setWorking(true);
            listener.onReattemptRequested(this);
        }
    }

    void requestPlay() {
        listener.onMediaError();
    }

    protected abstract void onPlaybackPaused();

    @Override
    public void pauseVideo() {
        if (getVideoView() != null) {
            // Acts only while playing, so a repeated pause does nothing.
            if (getVideoView().isPlaying()) {
                // Both views are made non-clickable during the switch and clickable again at the
                // end, so a tap during the change is not handled.
                mediaControlLayout.setClickable(false);
                getVideoView().setClickable(false);
                Crashlytics.log(Log.DEBUG, TAG, "videoView paused");
                onPlaybackPaused();
                if (mediaController != null)
                    mediaController.hide();
                mediaControlLayout.setVisibility(View.VISIBLE);
                mediaControlLayout.setClickable(true);
                getVideoView().setClickable(true);
            }
        }
    }

    protected abstract void onPlaybackResumed();

    @Override
    public void resumeVideo() {
        // Resuming needs the video to be stopped and not finished. A finished video must go
        // through onRestart instead.
        if (getVideoView() != null && !getVideoView().isPlaying() && !completed) {
            mediaControlLayout.setClickable(false);
            getVideoView().setClickable(false);
            Crashlytics.log(Log.DEBUG, TAG, "videoView resume");
            onPlaybackResumed();
            // Resuming hides a visible replay button so it does not sit over playing video.
            if (replayButton.getVisibility() == View.VISIBLE)
                replayButton.setVisibility(View.GONE);
            mediaControlLayout.setVisibility(View.GONE);
            mediaControlLayout.setClickable(true);
            getVideoView().setClickable(true);
        }
    }

    @Override
    protected void onZoomOut() {
    }

    @Override
    protected void onZoomIn() {
    }


    @Override
    public void hideMediaControl(Bundle parameter) {
        // Only hides the overlay when a video view exists; the bundle is not used.
        if (getVideoView() != null) {
            mediaControlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViews(Bundle parameter) {
        this.mediaControlLayout = listener.getMediaContainer().findViewById(R.id.media_control);
        this.replayButton = listener.getMediaContainer().findViewById(R.id.replay_button);
        // Makes sure a controller exists before attachController runs, so calls to hide and show
        // do not find it null.
        mediaController = new MediaController(getActivity(), false);
        replayButton.setOnClickListener(this::onReplayClick);
    }

    private void onReplayClick(View view) {
        // Made non-clickable first so that a second tap before the button hides cannot signal the
        // end of the media twice.
        replayButton.setClickable(false);
        replayButton.setVisibility(View.GONE);
        listener.onMediaEnded();
    }


    void loadThumbnail() {
        String url = mediaInfo.getThumbnailPath();
        // A null or empty thumbnail path skips the network and goes straight to the default
        // thumbnail. On every path, onThumbnailReady is called once the image is shown.
        if (!StringUtility.isNullOrEmptyString(url)) {
            thumbnailTarget = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    showDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
                    listener.onThumbnailReady();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Crashlytics.logException(new Exception("Thumbnail Url not found"));
                    // On a failed load, the default thumbnail is shown and the listener is still
                    // told the thumbnail is ready, so the flow carries on.
                    showDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_video_thumbnail));
                    listener.onThumbnailReady();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.with(getActivity()).load(url).into(thumbnailTarget);
        } else {
            showDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_video_thumbnail));
            listener.onThumbnailReady();
        }
    }

    @Override
    public MediaPlaybackListener asListener() {
        return this;
    }

    @Override
    public void onRestart() {
        // Clears completed before starting again, so resumeVideo works once more for the new
        // playback.
        completed = false;
        startVideo();
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }


}
