package com.norreza.interfaces;

import android.app.Activity;
import android.view.View;

public interface CampaignListener {

    View getContentView();

    Activity getActivity();

    void setRetryListener(MediaRetryListener listener);

    int getTabId();

    void showLoading();

    void hideLoading();

    void showError();

    void hideError();

    /**
     * Returns the playback display options, which say which chrome stays visible.
     */
    PlaybackOptions getLifecycleListener();

    void onBackPressed();

    void refreshContent();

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

        public boolean isShowTabs() {
            return showTabs;
        }

        public boolean isShowToolbar() {
            return showToolbar;
        }
        
        public boolean isShowFooter() {
            return showFooter;
        }
    }
}
