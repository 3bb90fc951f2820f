/*
 * Bundles a wallpaper request for GoodnessStoryContentActivity: whether to apply it to the home
 * screen, the lock screen or both, the HD image URL, and the card, progress bar and layout views
 * tied to the request. It only stores and returns these references.
 */
package com.norreza.data.entities;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.norreza.ui.activities.GoodnessStoryContentActivity;

public class WallpaperDataAO {
    private boolean homeScreen;
    private boolean lockScreen;
    private CardView wallpaperCardLayout;
    private ProgressBar wallpaperProgressBar;
    private LinearLayout wallpaperLayout;
    private GoodnessStoryContentActivity activity;
    private String hdImageUrl;

    /**
     * Parameter order differs from field order: the activity comes third, before the three views.
     * Each argument is stored as given, with no null checks.
     */
    public WallpaperDataAO(boolean homeScreen, boolean lockScreen,
                           GoodnessStoryContentActivity activity, CardView wallpaperCardLayout,
                           ProgressBar wallpaperProgressBar, LinearLayout wallpaperLayout, String hdImageUrl)
    {
        this.homeScreen = homeScreen;
        this.lockScreen = lockScreen;
        this.wallpaperCardLayout = wallpaperCardLayout;
        this.wallpaperProgressBar = wallpaperProgressBar;
        this.wallpaperLayout = wallpaperLayout;
        this.activity = activity;
        this.hdImageUrl = hdImageUrl;
    }


    public boolean isHomeScreen() {
        return homeScreen;
    }

    public boolean isLockScreen() {
        return lockScreen;
    }

    public CardView getWallpaperCardLayout() {
        return wallpaperCardLayout;
    }

    public ProgressBar getWallpaperProgressBar() {
        return wallpaperProgressBar;
    }

    public LinearLayout getWallpaperLayout() {
        return wallpaperLayout;
    }

    public GoodnessStoryContentActivity getActivity() {
        return activity;
    }

    public String getHdImageUrl() {
        return hdImageUrl;
    }
}
