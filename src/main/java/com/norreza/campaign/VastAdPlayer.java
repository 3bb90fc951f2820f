/*
 * Plays VAST video ads through the IMA SDK over a VastVideoView that carries the campaign content.
 * bindViews must run before loadMedia, because it finds the views and creates the ads loader, and
 * requestAds depends on those fields. The loader's loaded callback sets up an AdsManager, and ad
 * events then drive the content by pausing and resuming the video view. contentPaused is shared by
 * the progress provider and the playback controls to tell whether an ad or the content is playing.
 * When all ads complete, the manager is destroyed and onVideoCompleted is called; an ad error
 * starts the content instead.
 */
package com.norreza.campaign;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.norreza.R;
import com.norreza.data.entities.MediaInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.utils.StringUtility;
import com.norreza.utils.VastVideoView;

public class VastAdPlayer extends AbstractVideoMedia
        implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    private VastVideoView videoView;
    private ViewGroup adContainer;
    private ImaSdkFactory sdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    /**
     * True while IMA has paused the content to show an ad; the progress provider and the pause and
     * resume handlers read it.
     */
    private boolean contentPaused;

    public VastAdPlayer(CampaignListener listener) {
        super(listener);
    }

    @Override
    protected void prepareView() {
        videoView = new VastVideoView(getContext());
        videoView = listener.getMediaContainer().findViewById(R.id.vast_video_view);
    }

    @Override
    protected void onZoomIn() {

    }

    /**
     * Hides the video only if it is visible; onZoomIn does nothing, so the video is not shown
     * again from here.
     */
    @Override
    protected void onZoomOut() {
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected VideoView getVideoView() {
        return videoView;
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        super.bindViews(savedInstanceState);
        prepareView();
        adContainer = listener.getMediaContainer().findViewById(R.id.vast_ad_container);
        sdkFactory = ImaSdkFactory.getInstance();
        adsLoader = sdkFactory.createAdsLoader(getContext());
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
                adsManager = event.getAdsManager();
                adsManager.addAdErrorListener(VastAdPlayer.this);
                adsManager.addAdEventListener(VastAdPlayer.this);
                adsManager.init();
            }
        });
    }

    @Override
    public void loadMedia(MediaInfo mediaInfo) {
        super.loadMedia(mediaInfo);
        String adsTagUrl = getAdTagUrl();
        // getAdTagUrl returns null when no mediaInfo is set; in that branch the failure goes to
        // the listener and no ads are requested.
        if (StringUtility.isNullOrEmptyString(adsTagUrl)) {
            Crashlytics.logException(new Exception("VAST video Url not found"));
            listener.onMediaError();
        } else {
            requestAds(adsTagUrl);
            Crashlytics.log(Log.INFO, "VastAdMedia", "preparing VAST video view");
            bindListeners();
            attachCompletionListener();
        }
    }

    private void attachCompletionListener() {
        // When the content video finishes, IMA is told so it can play any ads scheduled after the
        // content.
        videoView.setCompletionListener(new VastVideoView.CompletionListener() {
            @Override
            public void onCompletion() {
                if (adsLoader != null) {
                    adsLoader.contentComplete();
                }
            }
        });
    }

    @Override
    protected void showVideo() {
        super.showVideo();
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void startVideo() {
        // Starting and resetting both make a fresh ad request with a new display container rather
        // than replaying ads already loaded.
        requestAds(getAdTagUrl());
    }

    @Override
    public void resetVideo() {
        requestAds(getAdTagUrl());
    }

    private void requestAds(String adsTagUrl) {
        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(adContainer);
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adsTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        // The SDK polls this provider to time ads against the content position.
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Progress is only reported while content plays and its duration is known
                if (contentPaused || videoView == null || videoView.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                return new VideoProgressUpdate(videoView.getCurrentPosition(),
                        videoView.getDuration());
            }
        });
        adsLoader.requestAds(request);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Crashlytics.log(Log.INFO, "VastAdMedia", "Event: " + adEvent.getType());

        switch (adEvent.getType()) {
            case LOADED:
                showAdView();
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                contentPaused = true;
                videoView.pause();
                break;
            case CONTENT_RESUME_REQUESTED:
                contentPaused = false;
                videoView.start();
                adsLoader.contentComplete();
                break;
            case ALL_ADS_COMPLETED:
                // The null check makes completion run only once: the first ALL_ADS_COMPLETED
                // clears the manager, so a repeated event does nothing.
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                    onVideoCompleted();
                }
                break;
            default:
        }
    }

    private void showAdView() {
        // Clears the loading state once an ad is ready and tells the host, then shows the controls
        // and thumbnail.
        if (isWorking()) {
            setWorking(false);
        }
        listener.onMediaPrepared();
        mediaControlLayout.setVisibility(View.VISIBLE);
        loadThumbnail();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Crashlytics.log(Log.ERROR, "VastAdMedia", "Ad Error: " + adErrorEvent.getError().getMessage());
        // On any ad error the flag is cleared, so the controls and the progress provider treat the
        // content as playing, and the content video is started.
        contentPaused = false;
        videoView.start();
        requestPlay();
    }

    @Override
    protected void onPlaybackResumed() {
        // An active manager with the content paused means an ad is on screen, so the controls
        // pause or resume the ad; otherwise they act on the content video.
        if (adsManager != null && contentPaused) {
            adsManager.resume();
        } else {
            videoView.start();
        }
    }

    @Override
    protected void onPlaybackPaused() {
        if (adsManager != null && contentPaused) {
            adsManager.pause();
        } else {
            videoView.pause();
        }
    }

    private String getAdTagUrl() {
        // The media path is substituted into the vast_url string resource to form the ad tag URL.
        return mediaInfo != null ? getContext().getString(R.string.vast_url, mediaInfo.getMediaPath()) : null;
    }
}
