package com.norreza.interfaces;

import android.app.Activity;
import android.view.View;

public interface CampaignListener {

    Activity getActivity();

    View getMediaContainer();

    /**
     * The orientation the media is played in (an ActivityInfo.SCREEN_ORIENTATION_* value).
     */
    int getOrientation();

    /**
     * Returns the playback display options, which say which chrome stays visible.
     */
    PlaybackOptions getUiOptions();

    void onMediaPrepared();

    void onThumbnailReady();

    void onMediaError();

    void onMediaEnded();

    void onReattemptRequested(MediaRetryListener listener);

    void onReplacingAd();

    void restoreLayout();

    /**
     * Only the constructor sets these flags. They say whether the toolbar, tabs and footer are
     * shown.
     */
    class PlaybackOptions {
        boolean showToolbar;
        boolean showTabs;
        boolean showFooter;
        
        public PlaybackOptions(boolean showToolbar, boolean showTabs, boolean showFooter) {
            this.showToolbar = showToolbar;
            this.showTabs = showTabs;
            this.showFooter = showFooter;
        }

        /**
         * Only hosts with tabs (the ad campaign) can replace the media with another ad.
         */
        public boolean isReady() {
            return showTabs;
        }

        public boolean isShowToolbar() {
            return showToolbar;
        }
        
        /**
         * A replay is offered where the footer is shown.
         */
        public boolean hasReplay() {
            return showFooter;
        }
    }
}
