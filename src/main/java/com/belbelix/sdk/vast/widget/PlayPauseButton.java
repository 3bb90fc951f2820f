/*
 * Swaps one image button between two icons loaded once at construction, starting with the pause
 * icon; showPlayIcon and showPauseIcon only change the image and keep no playback state.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belbelix.sdk.vast.R;

public class PlayPauseButton extends AppCompatImageButton {

    private final Drawable pauseIcon;
    private final Drawable playIcon;

    public PlayPauseButton(Context context) {
        super(context);

        // Both drawables are kept as fields so switching icons reuses them instead of loading
        // resources on every call.
        pauseIcon = getResources().getDrawable(R.drawable.avo_vast_ic_pause_circle_outline_24dp);
        playIcon = getResources().getDrawable(R.drawable.avo_vast_ic_play_circle_outline_24dp);

        setEnabled(true);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.TRANSPARENT);
        setImageDrawable(pauseIcon);
        setId(R.id.avo_vast_play_pause);
    }

    public void showPlayIcon() {
        setImageDrawable(playIcon);
    }

    public void showPauseIcon() {
        setImageDrawable(pauseIcon);
    }
}
