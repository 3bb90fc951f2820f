/*
 * Plays an uploaded video in the campaign's VideoView. bindViews finds the loading bar and video
 * view and restores a saved playback position. loadMedia then picks a stream URL, sets it on the
 * view and attaches the prepared, completion, info and error listeners, or reports onMediaError
 * when no usable URL exists. When the player is prepared, playback starts at the saved position.
 * Pausing records the position, and hideMediaControl writes it into the saved state under
 * "Position" so it survives recreation. The position field is shared with resetVideo and
 * startVideo, which both set it back to zero.
 */
package com.norreza.campaign;

import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norreza.R;
import com.norreza.data.entities.MediaInfo;
import com.norreza.data.entities.VideoFormat;
import com.norreza.data.entities.VideoInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.utils.NetworkUtility;
import com.norreza.utils.SoundManager;
import com.norreza.utils.StringUtility;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UploadedVideoCampaign extends AbstractVideoMedia {
    private VideoView videoView;
    /**
     * Kept so resetVideo can reload the same stream.
     */
    private Uri videoUri;
    /**
     * Shown while the player buffers and hidden when buffering ends, both from the info listener.
     */
    private ProgressBar loadingBar;

    public UploadedVideoCampaign(CampaignListener listener) {
        super(listener);
    }

    @Override
    protected VideoView getVideoView() {
        return videoView;
    }


    @Override
    protected void prepareView() {
        // Looked up in the listener's media container. bindViews calls this, so it must run before
        // loadMedia, which uses videoView.
        this.videoView = (VideoView) listener.getMediaContainer().findViewById(R.id.video_view);
        attachController(this.videoView);
    }

    /**
     * Passes the string through URL and URI so that a malformed string is logged and returns null,
     * since Uri.parse alone would accept it.
     */
    private Uri toUri(String videoUrl) {
        Uri parse = null;
        try {
            parse = Uri.parse(new URL(videoUrl).toURI().toString());
        } catch (MalformedURLException | URISyntaxException e) {
            Crashlytics.log(6, "UploadedVideoMedia", "MalformedURLException  " + e.getMessage());
            Crashlytics.logException(e);
        }
        return parse;
    }

    /**
     * Prefers the media's video list; when that is null or empty, mediaPath is parsed as a JSON
     * array of VideoInfo. HLS wins on Lollipop and later, HD is chosen only on Wi-Fi, and SD is
     * the fallback. For example, HLS and HD on a pre-Lollipop device over Wi-Fi yields the HD URL,
     * and on mobile data the SD URL. Returns null when no list can be built.
     */
    private String selectVideoUrl(MediaInfo mediaInfo) {
        List<VideoInfo> videoInfoList = null;

        if (mediaInfo.getVideoInfoList() != null && !mediaInfo.getVideoInfoList().isEmpty()) {
            videoInfoList = mediaInfo.getVideoInfoList();
        } else if (mediaInfo.getMediaPath() != null) {
            String videoInfoJson = mediaInfo.getMediaPath();
            Type dueSetType = new TypeToken<ArrayList<VideoInfo>>() {
            }.getType();
            videoInfoList = new Gson().fromJson(videoInfoJson, dueSetType);
        }

        String videoUrl = null;
        if (videoInfoList != null && !videoInfoList.isEmpty()) {
            VideoFormat format = new VideoFormat(videoInfoList);
            if (format.isHlsAvailable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoUrl = format.getHlsUrl();
                Crashlytics.log(Log.INFO, "UploadedVideoMedia", "HLS");
            } else if (format.isHdAvailable() &&
                    ConnectivityManager.TYPE_WIFI == NetworkUtility.getConnectionType(getContext())) {
                videoUrl = format.getHdUrl();
                Crashlytics.log(Log.INFO, "UploadedVideoMedia", "HD");
            } else {
                videoUrl = format.getSdUrl();
                Crashlytics.log(Log.INFO, "UploadedVideoMedia", "SD");
            }

        }
        return videoUrl;
    }

    @Override
    public void resetVideo() {
        // Setting the URI again makes VideoView prepare anew, so the prepared listener runs again,
        // unless completed is set, and starts from zero.
        position = 0;
        videoView.setVideoURI(videoUri);
    }

    @Override
    protected void startVideo() {
        // Restarts from the beginning without reloading the URI. Clearing position keeps a later
        // prepare from seeking back to the old point.
        position = 0;
        getVideoView().setVisibility(View.VISIBLE);
        getVideoView().start();
        Crashlytics.log(Log.INFO, "UploadedVideoMedia", "videoView Restarted");
    }

    private void bindCompletionListener() {
        videoView.setOnCompletionListener(mp -> onPlaybackComplete(mp));
    }

    private void onPlaybackComplete(MediaPlayer mediaPlayer) {
        onVideoCompleted();
    }

    private void bindPreparedListener() {
        this.getVideoView().setOnPreparedListener(mp -> onPrepared(mp));
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        // Once the video has completed, a later prepare neither notifies the listener nor restarts
        // playback.
        if (completed) {
            return;
        }

        listener.onMediaPrepared();
        Crashlytics.log(Log.INFO, "UploadedVideoMedia", "videoView onPrepared");
        this.getVideoView().setClickable(true);
        hideControllerButton();
        showController();
        this.getVideoView().setVisibility(View.VISIBLE);
        // Stored before adjustVolume, which reads it.
        this.mediaPlayer = mediaPlayer;
        adjustVolume();
        startPlayback();
        if (isWorking()) {
            setWorking(false);
        }
    }

    private void adjustVolume() {
        // Any exception from the player, such as IllegalStateException from isPlaying, is logged
        // so it does not stop playback from starting.
        try {
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                float volume = SoundManager.volumeFor(50);
                this.mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void startPlayback() {
        // Zero means no saved position, so there is no seek. A restored value such as 12000 ms
        // seeks there before starting.
        if (position != 0) {
            getVideoView().seekTo(position);
        }
        getVideoView().start();
        Crashlytics.log(Log.INFO, "UploadedVideoMedia", "videoView started");
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        super.bindViews(savedInstanceState);
        loadingBar = (ProgressBar) listener.getMediaContainer().findViewById(R.id.video_loading);
        prepareView();
        // Only a recreated screen carries a saved position; a fresh start keeps the field's
        // current value.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("Position");
            Crashlytics.log(Log.INFO, "UploadedVideoMedia", "savedInstanceState position" + position);
        }
    }

    @Override
    public void loadMedia(MediaInfo mediaInfo) {
        super.loadMedia(mediaInfo);
        String videoUrl = selectVideoUrl(mediaInfo);
        // The check rejects strings that fail to parse, such as ones without a scheme, and routes
        // them to onMediaError.
        if (!StringUtility.isNullOrEmptyString(videoUrl) && toUri(videoUrl) != null) {
            this.videoUri = toUri(videoUrl);
            this.getVideoView().setMediaController(null);
            this.videoView.setVideoURI(videoUri);
            Crashlytics.log(Log.INFO, "UploadedVideoMedia", "preparing video view");
            bindPreparedListener();
            bindListeners();
            bindCompletionListener();
            bindInfoListener();
            bindErrorListener();
        } else {
            Crashlytics.logException(new Exception("Video Url not found"));
            listener.onMediaError();
        }

    }

    private void bindErrorListener() {
        getVideoView().setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
    }

    /**
     * Returning true marks the error as handled, so VideoView neither shows its own error dialog
     * nor calls the completion listener.
     */
    private boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        logPlayerError(what, extra);
        return true;
    }

    private void bindInfoListener() {
        // VideoView.setOnInfoListener needs API 17, so older devices get no buffering indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getVideoView().setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                    // Buffering start shows the loading bar and buffering end hides it. The
                    // visibility checks skip redundant updates. Returning false leaves the info
                    // event unhandled.
                    if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what
                            && View.GONE == loadingBar.getVisibility()) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what
                            && View.VISIBLE == loadingBar.getVisibility()) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    return false;
                }

            });
        }
    }

    private void logPlayerError(int what, int extra) {
        // The base class's requestPlay runs on every player error, before the error is classified.
        super.requestPlay();
        Crashlytics.log(Log.ERROR, "UploadedVideoMedia", "Media Player Error " + what + " " + extra);
        // A dead server is judged by what, while IO and timeout are read from extra, where
        // MediaPlayer reports those codes. Anything else is logged with both numbers.
        if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
            Crashlytics.logException(new Exception("MEDIA_ERROR_SERVER_DIED"));
        } else if (MediaPlayer.MEDIA_ERROR_IO == extra) {
            Crashlytics.logException(new Exception("MEDIA_ERROR_IO"));
        } else if (MediaPlayer.MEDIA_ERROR_TIMED_OUT == extra) {
            Crashlytics.logException(new Exception("MEDIA_ERROR_TIMED_OUT"));
        } else {
            Crashlytics.logException(new Exception("Error in video " + what + " " + extra));
        }
    }

    @Override
    protected void onPlaybackPaused() {
        // The view pauses first, then its current position is read. The log line therefore shows
        // the previous value.
        getVideoView().pause();
        Crashlytics.log(Log.INFO, "UploadedVideoMedia", "videoPosition " + position);
        position = getVideoView().getCurrentPosition();
    }

    @Override
    public void onPlaybackResumed() {
        // videoView is null before bindViews has found it, so resume is skipped in that case.
        if (videoView != null) {
            videoView.resume();
            Crashlytics.log(Log.INFO, "UploadedVideoMedia", "Resume Uploaded Media");
        }
    }

    @Override
    public void hideMediaControl(Bundle outSate) {
        super.hideMediaControl(outSate);
        // Saved only once the view exists. bindViews restores it from the same "Position" key.
        if (videoView != null) {
            outSate.putInt("Position", position);
            Crashlytics.log(Log.INFO, "UploadedVideoMedia", "onSaveInstanceState " + position);
        }

    }

}
