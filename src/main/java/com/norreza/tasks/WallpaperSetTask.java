/*
 * Sets the device wallpaper from a remote HD image while showing progress in the story screen.
 * onPreExecute swaps the card for a progress bar on the main thread. The background step downloads
 * the image, scales it to the screen and applies it to the lock screen, the home screen or both.
 * onPostExecute hides the wallpaper views and shows a success or failure toast based on the
 * wallpaperSet flag.
 */
package com.norreza.tasks;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.norreza.R;
import com.norreza.data.entities.WallpaperDataAO;
import com.norreza.ui.activities.GoodnessStoryContentActivity;
import com.norreza.utils.AppUtils;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

/**
 * Sets wallpaper
 */

public class WallpaperSetTask extends AsyncTask<Void, Void, String> {
    private boolean setHomeScreen;
    private boolean setLockScreen;
    private CardView cardLayout;
    private ProgressBar progressBar;
    private LinearLayout wallpaperLayout;
    /**
     * Only the background step writes this and onPostExecute reads it. It stays false unless a
     * wallpaper call reported success.
     */
    private boolean wallpaperSet = false;
    private GoodnessStoryContentActivity activity;
    private String hdImageUrl;

    /**
     * Copies the target screens, the views and the image URL out of the data object. A null
     * argument leaves every field at its default.
     */
    public WallpaperSetTask(WallpaperDataAO wallpaperData) {
        if(wallpaperData != null) {
            setHomeScreen = wallpaperData.isHomeScreen();
            setLockScreen = wallpaperData.isLockScreen();
            cardLayout = wallpaperData.getWallpaperCardLayout();
            progressBar = wallpaperData.getWallpaperProgressBar();
            wallpaperLayout = wallpaperData.getWallpaperLayout();
            activity = wallpaperData.getActivity();
            hdImageUrl = wallpaperData.getHdImageUrl();
        }
    }

    /**
     * Runs on the main thread before doInBackground, so the progress bar is visible while the
     * download and scaling run.
     */
    @Override
    protected void onPreExecute() {
        cardLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Any exception from loading, scaling or applying is absorbed here, and the task still
        // reaches onPostExecute, which shows the failure toast.
        try {
            setWallpaper(setHomeScreen, setLockScreen);
        } catch (Exception ex) {
            wallpaperSet = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // The failure text is the default and is replaced only when the flag is true. All three
        // views are hidden either way.
        String wallpaperSetMessage = activity.getResources().getString(R.string.wallpaper_set_failure);
        wallpaperLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (wallpaperSet) {
            wallpaperSetMessage = activity.getResources().getString(R.string.wallpaper_set_success);
        }
        Toast.makeText(activity, wallpaperSetMessage, Toast.LENGTH_LONG).show();
    }

    private void setWallpaper(boolean setHomeScreen, boolean setLockScreen) throws Exception {
        // The image is loaded synchronously, which is why this runs only from doInBackground.
        Bitmap wallpaper = AppUtils.loadBitmap(hdImageUrl, activity);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // A null bitmap or a zero screen dimension skips everything, leaving wallpaperSet false.
        if(screenWidth > 0 && screenHeight > 0 && wallpaper != null) {
            Bitmap scaledWallpaper = AppUtils.fitBitmapToSize(screenWidth, screenHeight, wallpaper);

            if(scaledWallpaper != null) {
                // Exactly one flag set picks that single screen, and success comes from the
                // AppUtils return value.
                if(setLockScreen && !setHomeScreen) {
                    wallpaperSet = AppUtils.setLockWallpaper(scaledWallpaper, activity);
                } else if (setHomeScreen && !setLockScreen) {
                    wallpaperSet = AppUtils.setHomeWallpaper(scaledWallpaper, activity);
                } else {
                    AppUtils.setWallpaper(scaledWallpaper, activity);
                    wallpaperSet = true;
                }
            }
        }
    }
}
